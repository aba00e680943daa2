package app.adapters;

import java.util.Objects;

/**
 * A titled message with the key that says what it is about (e.g. "permission_notification").
 * first/second read the title and the message.
 */
public final class LabelPair {
    public final String label;
    public final String message;
    public final String key;

    public LabelPair(String label, String message, String key) {
        this.label = label;
        this.message = message;
        this.key = key;
    }

    public String getFirst() {
        return label;
    }

    public String getSecond() {
        return message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LabelPair)) {
            return false;
        }
        LabelPair other = (LabelPair) o;
        return Objects.equals(label, other.label) && Objects.equals(message, other.message) && Objects.equals(key, other.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(label, message, key);
    }
}
