/*
 * Value snapshot of one effect: its type, pro flag, enabled state and parameter values, built
 * either directly or from a SoundFXBean's parameters. copy() duplicates each parameter value, so
 * edits to the copy leave the original alone. equals and hashCode compare every field, including
 * the array contents. toJsonString renders the whole state as one JSON object.
 */
package com.welnedor.soundfx.config;

import java.util.Arrays;
import java.util.Objects;

public class SoundFXBeanValue {
    private final int type;
    private final boolean pro;
    private boolean enable;
    private SoundFXParamValue[] values;

    public SoundFXBeanValue(int type, boolean pro, boolean enable, SoundFXParamValue[] values) {
        this.pro = pro;
        this.type = type;
        this.enable = enable;
        this.values = values;
    }

    public SoundFXBeanValue(SoundFXBean bean) {
        this.pro = bean.isPro();
        this.type = bean.getType();
        // A bean-derived value always starts enabled, whatever the bean holds.
        this.enable = true;
        this.values = new SoundFXParamValue[bean.getParameters().length];

        for (int i = 0; i < this.values.length; ++i) {
            SoundFXParameter param = bean.getParameters()[i];
            // Min and max come back null unless the parameter is a slider, and that decides which
            // JSON shape each value later emits.
            this.values[i] = new SoundFXParamValue(
                    param.getIndex(),
                    param.getKey(),
                    param.getStringValue(),
                    param.getStringValueMin(),
                    param.getStringValueMax()
            );
        }
    }

    public SoundFXBeanValue copy() {
        // Deep copy: a new array of copied elements, so setValue on the copy does not touch this
        // instance.
        SoundFXParamValue[] values = new SoundFXParamValue[this.getValues().length];

        for (int i = 0; i < this.getValues().length; ++i) {
            values[i] = this.getValues()[i].copy();
        }
        return new SoundFXBeanValue(this.type, this.pro, this.enable, values);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && this.getClass() == o.getClass()) {
            SoundFXBeanValue item = (SoundFXBeanValue) o;
            // deepEquals compares elements with SoundFXParamValue.equals, so separate arrays with
            // equal contents match.
            return this.type == item.type && this.pro == item.pro && this.enable == item.enable && Objects.deepEquals(this.values, item.values);
        } else {
            return false;
        }
    }

    public int getType() {
        return this.type;
    }

    public SoundFXParamValue[] getValues() {
        return this.values;
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode hashes the elements, which keeps hashCode consistent with the
        // element-wise equals.
        return Objects.hash(this.type, this.pro, this.enable, Arrays.hashCode(this.values));
    }

    public boolean isEnable() {
        return this.enable;
    }

    public boolean isPro() {
        return this.pro;
    }

    public void setEnable(boolean param) {
        this.enable = param;
    }

    public void setValues(SoundFXParamValue[] param) {
        this.values = param;
    }

    public String toJsonString() {
        StringBuilder sb = new StringBuilder();
        SoundFXParamValue[] vals = this.values;

        for (SoundFXParamValue val : vals) {
            sb.append(val.toJsonString());
            sb.append(",");
        }
        // Drops the trailing comma; with no values sb stays empty and the array prints as [],
        // while two values print as {..},{..}.
        if (sb.length() != 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return "{" +
                "\"type\":" + this.type + "," +
                "\"pro\":" + this.pro + "," +
                "\"enable\":" + this.enable + "," +
                "\"values\":[" + sb + "]}";
    }
}
