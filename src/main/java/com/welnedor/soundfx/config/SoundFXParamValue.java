/*
 * Holds one effect parameter's current string value together with its index, key and optional min
 * and max bounds. Only value can change after construction. copy() builds an equal, independent
 * instance, and equality and hashing ignore the bounds. toJsonString writes the bounds only when
 * both are present.
 */
package com.welnedor.soundfx.config;

import java.util.Objects;

public class SoundFXParamValue {
    private final int indexWithKey;
    private final String key;
    private final String valueMax;
    private final String valueMin;
    private String value;

    public SoundFXParamValue(int indexWithKey, String key, String value, String valueMin, String valueMax) {
        this.indexWithKey = indexWithKey;
        this.key = key;
        this.value = value;
        this.valueMin = valueMin;
        this.valueMax = valueMax;
    }

    public SoundFXParamValue copy() {
        return new SoundFXParamValue(
                this.indexWithKey,
                this.key,
                this.value,
                this.valueMin,
                this.valueMax
        );
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && this.getClass() == o.getClass()) {
            SoundFXParamValue item = (SoundFXParamValue) o;
            // valueMin and valueMax are left out, so two values that differ only in bounds are
            // equal; hashCode matches this.
            return this.indexWithKey == item.indexWithKey && Objects.equals(this.key, item.key) && Objects.equals(this.value, item.value);
        } else {
            return false;
        }
    }

    public int getIndexWithKey() {
        return this.indexWithKey;
    }

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }

    public String getValueMax() {
        return this.valueMax;
    }

    public String getValueMin() {
        return this.valueMin;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.indexWithKey, this.key, this.value);
    }

    public void setValue(String param) {
        this.value = param;
    }

    public String toJsonString() {
        // Both bounds must be non-null to be written; if only one is set, neither appears. Fields
        // are inserted verbatim, so index 2, key gain and value 3 give
        // {"index":2,"key":"gain","value":"3"}.
        if (this.valueMin != null && this.valueMax != null) {
            return "{" +
                    "\"index\":" + this.indexWithKey + "," +
                    "\"key\":\"" + this.key + "\"," +
                    "\"value\":\"" + this.value + "\"," +
                    "\"value_min\":\"" + this.valueMin + "\"," +
                    "\"value_max\":\"" + this.valueMax + "\"" +
                    "}";
        }
        return "{" +
                "\"index\":" + this.indexWithKey + "," +
                "\"key\":\"" + this.key + "\"," +
                "\"value\":\"" + this.value + "\"" +
                "}";
    }
}
