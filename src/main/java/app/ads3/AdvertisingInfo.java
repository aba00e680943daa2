/*
 * Holds an advertising identifier and a limit-ad-tracking flag as plain mutable state. The
 * identifier starts null and the flag starts false until a setter is called.
 */
package app.ads3;

public final class AdvertisingInfo {
    private String advertisingId;
    private boolean limitAdTracking;

    public final String getAdvertisingId() {
        return this.advertisingId;
    }

    public final boolean getLimitAdTracking() {
        return this.limitAdTracking;
    }

    public final void setAdvertisingId(String id) {
        this.advertisingId = id;
    }

    public final void setLimitAdTracking(boolean status) {
        this.limitAdTracking = status;
    }
}
