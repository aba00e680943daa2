/*
 * Immutable request carrying one flag, with equality, hashing and text based only on that flag.
 */
package app.topics;

/** Request object for obtaining topics, with optional observation recording. */
public final class GetTopicsRequest {

    public final boolean shouldRecordObservation;

    public GetTopicsRequest(
            boolean shouldRecordObservation) {
            this.shouldRecordObservation = shouldRecordObservation;
        }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GetTopicsRequest)) {
            return false;
        }
        GetTopicsRequest that = (GetTopicsRequest) o;
        return this.shouldRecordObservation == that.shouldRecordObservation;
    }

    @Override
    public int hashCode() {
        // Only the flag varies the result, so there are just two hash values; the constant offset
        // does not affect equality.
        return Boolean.hashCode(shouldRecordObservation) - 1244118056;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("GetTopicsRequest: ");
        // The SDK name is a fixed literal in the text, not a field of this object.
        sb.append("adsSdkName=").append("com.google.android.libraries.ads.mobile.sdk");
        sb.append(", shouldRecordObservation=").append(shouldRecordObservation);
        return sb.toString();
    }
}
