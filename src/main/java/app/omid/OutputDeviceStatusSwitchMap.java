/*
 * Builds a lookup table indexed by OutputDeviceStatus ordinal that gives NOT_DETECTED the case
 * number 1 and leaves every other constant at 0.
 */
package app.omid;

import com.iab.omid.library.vungle.adsession.OutputDeviceStatus;

public abstract class OutputDeviceStatusSwitchMap {

    public static final int[] $SwitchMap$com$iab$omid$library$vungle$adsession$OutputDeviceStatus = new int[OutputDeviceStatus.values().length];

    static {
        // The NoSuchFieldError is swallowed so the class still loads if NOT_DETECTED is absent at
        // run time; the table is then all zeros.
        try {
            $SwitchMap$com$iab$omid$library$vungle$adsession$OutputDeviceStatus[OutputDeviceStatus.NOT_DETECTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
    }
}
