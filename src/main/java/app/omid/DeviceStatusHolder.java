/*
 * Holds one shared, mutable output device status, starting as UNKNOWN.
 */
package app.omid;

import com.iab.omid.library.vungle.adsession.OutputDeviceStatus;

public abstract class DeviceStatusHolder {

    public static OutputDeviceStatus defaultStatus = OutputDeviceStatus.UNKNOWN;

}
