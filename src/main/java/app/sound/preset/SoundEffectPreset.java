/*
 * Models one sound-effect preset, made of descriptive fields, a current amount in value and a list
 * of SoundFXBeanValue groups. It is built either from fields with an empty list or from a JSON
 * object. applyValue stores the amount and rewrites each enabled parameter that has distinct,
 * non-empty bounds by linear interpolation. copy duplicates the preset with each group copied, and
 * equals and hashCode compare every field except value.
 */
package app.sound.preset;

import android.text.TextUtils;

import com.welnedor.soundfx.config.SoundFXBeanValue;
import com.welnedor.soundfx.config.SoundFXParamValue;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SoundEffectPreset {
    public final String group;
    public final String key;
    public final String desc;
    public final String icon;
    public final String title;
    public float        value;
    /**
     * Read elsewhere as SoundFXBeanValue items; the field constructor starts it empty.
     */
    public final ArrayList values;
    public final boolean  preset;
    public final boolean  pro;

    public SoundEffectPreset(String group, String key, String desc, boolean preset, boolean pro, String icon, String title, float value) {
        this.group  = group;
        this.key    = key;
        this.desc   = desc;
        this.preset = preset;
        this.pro    = pro;
        this.icon   = icon;
        this.title  = title;
        this.value  = value;
        this.values = new ArrayList();
    }

    /** True when the preset has any effect value to apply. */
    public boolean hasEffect() {
        // An empty list, or one holding only nulls, gives false.
        for (Object v : values) {
            if (v != null) return true;
        }
        return false;
    }

    public static SoundFXBeanValue parseBeanValue(JSONObject jsonObject) throws JSONException {
        // values, index, key, value and type are required and throw JSONException when missing.
        // value_min and value_max fall back to empty strings, pro to false and enable to true.
        JSONArray jSONArray = jsonObject.getJSONArray("values");
        SoundFXParamValue[] soundFXParamValueArr = new SoundFXParamValue[jSONArray.length()];
        for (int i = 0; i < jSONArray.length(); i++) {
            JSONObject jSONObject = jSONArray.getJSONObject(i);
            soundFXParamValueArr[i] = new SoundFXParamValue(jSONObject.getInt("index"), jSONObject.getString("key"), jSONObject.getString("value"), jSONObject.optString("value_min"), jSONObject.optString("value_max"));
        }
        SoundFXBeanValue soundFXBeanValue = new SoundFXBeanValue(jsonObject.getInt("type"), jsonObject.optBoolean("pro"), jsonObject.optBoolean("enable", true), soundFXParamValueArr);
        return soundFXBeanValue;
    }

    public final SoundEffectPreset copy() {
        String str = this.title;
        float currentValue = this.value;
        SoundEffectPreset effectPreset = new SoundEffectPreset(this.group, this.key, this.desc, this.preset, this.pro, this.icon, str, currentValue);
        Iterator it = this.values.iterator();
        while (it.hasNext()) {
            SoundFXBeanValue soundFXBeanValue = (SoundFXBeanValue) it.next();
            // Each group is replaced by its copy() result in a new list, so editing the copy's
            // list does not touch this one.
            SoundFXBeanValue copy = soundFXBeanValue.copy();
            effectPreset.values.add(copy);
        }
        return effectPreset;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && SoundEffectPreset.class == obj.getClass()) {
            SoundEffectPreset soundEffectPreset = (SoundEffectPreset) obj;
            // value is left out, so presets that differ only in their current amount compare
            // equal; hashCode omits it too, which keeps the two consistent.
            return this.preset == soundEffectPreset.preset && this.pro == soundEffectPreset.pro && Objects.equals(this.group, soundEffectPreset.group) && Objects.equals(this.key, soundEffectPreset.key) && Objects.equals(this.desc, soundEffectPreset.desc) && Objects.equals(this.icon, soundEffectPreset.icon) && Objects.equals(this.title, soundEffectPreset.title) && Objects.equals(this.values, soundEffectPreset.values);
        }
        return false;
    }

    public final boolean hasEnabledValue() {
        Iterator it = this.values.iterator();
        while (it.hasNext()) {
            // Returns on the first enabled group; an empty list gives false.
            if (((SoundFXBeanValue) it.next()).isEnable()) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        return Objects.hash(this.group, this.key, this.desc, this.icon, this.title, Boolean.valueOf(this.preset), Boolean.valueOf(this.pro), this.values);
    }

    public SoundEffectPreset(JSONObject jsonObject) {
        try {
            this.icon = jsonObject.optString("icon", "");
            // icon, group, pro and value have defaults (empty, ap, false and 0.5), while key,
            // desc, preset, title and values must be present.
            this.group = jsonObject.optString("group", "ap");
            this.key = jsonObject.getString("key");
            this.desc = jsonObject.getString("desc");
            this.preset = jsonObject.getBoolean("preset");
            this.pro = jsonObject.optBoolean("pro");
            this.title = jsonObject.getString("title");
            this.value = (float) jsonObject.optDouble("value", 0.5d);
            this.values = new ArrayList();
            JSONArray jsonArr = jsonObject.getJSONArray("values");
            for (int i = 0; i < jsonArr.length(); i++) {
                SoundFXBeanValue obj = parseBeanValue(jsonArr.getJSONObject(i));
                this.values.add(obj);
            }
        } catch (JSONException e) {
            throw new InvalidParameterException("Init SoundEffectPreset with invalid parameter.");
        }
    }

    public final void applyValue(float amount) {
        // value is stored even when no parameter changes, for example when no group is enabled.
        this.value = amount;
        Iterator it = this.values.iterator();
        while (it.hasNext()) {
            SoundFXBeanValue soundFXBeanValue = (SoundFXBeanValue) it.next();
            if (soundFXBeanValue.isEnable()) {
                for (SoundFXParamValue soundFXParamValue : soundFXBeanValue.getValues()) {
                    // A parameter whose bounds are equal strings or empty, as when the JSON lacked
                    // value_min or value_max, keeps its value. Bounds are compared as text, so 1
                    // and 1.0 count as different.
                    if (!Objects.equals(soundFXParamValue.getValueMin(), soundFXParamValue.getValueMax()) && !TextUtils.isEmpty(soundFXParamValue.getValueMin()) && !TextUtils.isEmpty(soundFXParamValue.getValueMax())) {
                        try {
                            // The result is min plus (max - min) times amount; for example, min 0,
                            // max 10 and amount 0.5 give the string 5.0. amount is not clamped,
                            // and a bound that fails to parse leaves that parameter unchanged.
                            soundFXParamValue.setValue("" + (((Float.parseFloat(soundFXParamValue.getValueMax()) - Float.parseFloat(soundFXParamValue.getValueMin())) * amount) + Float.parseFloat(soundFXParamValue.getValueMin())));
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }
}
