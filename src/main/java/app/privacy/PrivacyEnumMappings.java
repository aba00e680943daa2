/*
 * Both tables are filled once when the class initializes and are indexed by ordinal; a constant
 * not listed keeps 0, which matches no case label.
 */
package app.privacy;

import com.vungle.ads.internal.model.ConfigPayload;
import com.vungle.ads.internal.privacy.PrivacyManager;

/** Switch mappings for the device id and TCF status enums. */
public abstract class PrivacyEnumMappings {
    public static final int[] $EnumSwitchMapping$0;
    public static final int[] $EnumSwitchMapping$1;

    static {
        int[] deviceIdMapping = new int[PrivacyManager.DeviceIdAllowed.values().length];
        // No try block guards these writes, so a listed constant absent at run time makes class
        // initialization fail.
        deviceIdMapping[PrivacyManager.DeviceIdAllowed.DISABLE_ID.ordinal()] = 1;
        deviceIdMapping[PrivacyManager.DeviceIdAllowed.FALLBACK.ordinal()] = 2;
        deviceIdMapping[PrivacyManager.DeviceIdAllowed.ALLOW_ID.ordinal()] = 3;
        $EnumSwitchMapping$0 = deviceIdMapping;
        // The TcfStatus table has its own length; the two enums' ordinals are unrelated even where
        // constant names match.
        int[] tcfStatusMapping = new int[ConfigPayload.IABSettings.TcfStatus.values().length];
        tcfStatusMapping[ConfigPayload.IABSettings.TcfStatus.DISABLE_ID.ordinal()] = 1;
        tcfStatusMapping[ConfigPayload.IABSettings.TcfStatus.ALLOW_ID.ordinal()] = 2;
        tcfStatusMapping[ConfigPayload.IABSettings.TcfStatus.LEGACY.ordinal()] = 3;
        $EnumSwitchMapping$1 = tcfStatusMapping;
    }
}
