/*
 * A parameter value and its title, which can be built from strings or from JSON and can be changed
 * through setters.
 */
package com.welnedor.soundfx.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One value of an effect parameter with its display title, read from {"value": ..., "title": ...}.
 */
public class SoundFXValue {
    private String value;
    private String title;

    public SoundFXValue(String value, String title) {
        this.value = value;
        this.title = title;
    }

    /**
     * "value" is required, and getString throws JSONException if it is missing; "title" defaults
     * to "".
     */
    public SoundFXValue(JSONObject json) throws JSONException {
        this(json.getString("value"), json.optString("title", ""));
    }

    /**
     * The copy is a separate object, so later setter calls on either one leave the other
     * unchanged.
     */
    public SoundFXValue copy() {
        return new SoundFXValue(this.value, this.title);
    }

    public String getTitle() {
        return this.title;
    }

    public String getValue() {
        return this.value;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
