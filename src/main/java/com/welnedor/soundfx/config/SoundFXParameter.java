/*
 * Describes one configurable effect parameter, read from a JSON object or given field by field.
 * Its values array holds both state and choices. Element 0 is the current value and title; later
 * elements are the options or, in slider mode, the min at index 1 and the max at index 2. The
 * getters read that layout, the setValue overloads write only element 0, and copy() duplicates
 * element 0 while sharing the rest.
 */
package com.welnedor.soundfx.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundFXParameter {
    public static final int MODE_SLIDER = 1;
    public static final int MODE_SPINNER = 2;
    public static final int MODE_SWITCH = 3;
    private final String key;
    private final String desc;
    private final String title;
    private final int mode;
    private final int index;
    /**
     * Lookups by key scan from index 1, so the current entry at 0 is never matched against itself.
     */
    private final SoundFXValue[] values;
    private final String suffix;

    /**
     * Every key read here is required; getInt and getString throw JSONException if one is missing.
     */
    public SoundFXParameter(JSONObject json) throws JSONException {
        this.mode = json.getInt("mode");
        this.index = json.getInt("index");
        this.key = json.getString("key");
        this.desc = json.getString("desc");
        this.title = json.getString("title");
        this.suffix = json.getString("suffix");
        JSONArray val = json.getJSONArray("values");
        this.values = new SoundFXValue[val.length()];

        for (int ix = 0; ix < val.length(); ++ix) {
            this.values[ix] = new SoundFXValue(val.getJSONObject(ix));
        }
    }

    public SoundFXParameter(String key, String desc, String title, int mode, int index, SoundFXValue[] values, String suffix) {
        this.key = key;
        this.desc = desc;
        this.title = title;
        this.mode = mode;
        this.index = index;
        this.values = values;
        this.suffix = suffix;
    }

    public SoundFXParameter copy() {
        SoundFXValue[] values = new SoundFXValue[this.values.length];

        // Only element 0, the one setValue mutates, is copied; the option entries are shared by
        // the original and the copy. An empty values array throws ArrayIndexOutOfBoundsException
        // here.
        values[0] = getValue().copy();
        System.arraycopy(this.values, 1, values, 1, this.values.length - 1);
        return new SoundFXParameter(this.key, this.desc, this.title, this.mode, this.index, values, this.suffix);
    }

    public String getDesc() {
        return this.desc;
    }

    public int getIndex() {
        return this.index;
    }

    public String getKey() {
        return this.key;
    }

    public int getMode() {
        return this.mode;
    }

    public String getStringValue() {
        return this.values[0].getValue();
    }

    public String getStringValueMax() {
        // Mode 1 (MODE_SLIDER) reads the max from element 2; other modes return null, which makes
        // SoundFXParamValue leave the bounds out of its JSON.
        return this.mode == 1 ? this.values[2].getValue() : null;
    }

    public String getStringValueMin() {
        return this.mode == 1 ? this.values[1].getValue() : null;
    }

    public String getSuffix() {
        return this.suffix;
    }

    public String getTitle() {
        return this.title;
    }

    public SoundFXValue getValue() {
        return this.values[0];
    }

    /**
     * Returns null when no option matches; key must be non-null.
     */
    public SoundFXValue getValueItem(String key) {
        for (int ix = 1; ix < this.values.length; ++ix) {
            if (key.equals(this.values[ix].getValue())) {
                return this.values[ix];
            }
        }
        return null;
    }

    /**
     * Same scan as getValueItem, but it yields "" rather than null when nothing matches.
     */
    public String getValueTitle(String key) {
        for (int ix = 1; ix < this.values.length; ++ix) {
            if (key.equals(this.values[ix].getValue())) {
                return this.values[ix].getTitle();
            }
        }
        return "";
    }

    public SoundFXValue[] getValues() {
        return this.values;
    }

    public SoundFXParameter setValue(String value) {
        this.values[0].setValue(value);
        return this;
    }

    public SoundFXParameter setValue(String value, String title) {
        this.values[0].setValue(value);
        // With no explicit title, the title is copied from the first option whose value matches;
        // if none matches, the old title stays.
        if (title == null) {
            for (int ix = 1; ix < this.values.length; ++ix) {
                if (value.equals(this.values[ix].getValue())) {
                    this.values[0].setTitle(this.values[ix].getTitle());
                    break;
                }
            }
        } else {
            this.values[0].setTitle(title);
        }
        return this;
    }
}
