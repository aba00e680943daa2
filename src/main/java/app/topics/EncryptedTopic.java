/*
 * Value object made of a key identifier and two byte arrays, compared and hashed by array content
 * rather than identity, so two instances built from equal bytes are equal.
 */
package app.topics;

import common.Strings;
import text.CharSequenceKt;

import java.util.Arrays;
import java.util.Objects;

public final class EncryptedTopic {

    public final byte[] encapsulatedKey;
    public final String keyIdentifier;
    public final byte[] encryptedTopic;

    /**
     * Arguments arrive in a different order from the field declarations; the arrays are stored as
     * passed, so later writes to them by the caller change equals and hashCode.
     */
    public EncryptedTopic(
            String keyIdentifier,
            byte[] encryptedTopic,
            byte[] encapsulatedKey) {
            this.keyIdentifier = keyIdentifier;
            this.encryptedTopic = encryptedTopic;
            this.encapsulatedKey = encapsulatedKey;
        }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EncryptedTopic)) {
            return false;
        }

        EncryptedTopic that = (EncryptedTopic) o;
        // contentEquals is called on this side's keyIdentifier, so that field must be non-null
        // here.
        return Arrays.equals(this.encryptedTopic, that.encryptedTopic)
                && this.keyIdentifier.contentEquals(that.keyIdentifier)
                && Arrays.equals(this.encapsulatedKey, that.encapsulatedKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(Arrays.hashCode(encryptedTopic), keyIdentifier, Arrays.hashCode(encapsulatedKey));
    }

    @Override
    public String toString() {
        return Strings.concat(
                "EncryptedTopic { ",
                "EncryptedTopic="
                        + CharSequenceKt.bytesToString(encryptedTopic)
                        + ", KeyIdentifier="
                        + keyIdentifier
                        + ", EncapsulatedKey="
                        + CharSequenceKt.bytesToString(encapsulatedKey)
                        + " }");
    }
}
