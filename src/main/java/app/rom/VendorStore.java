/*
 * Represents each vendor RomDetector recognizes apart from those given HuaweiStore or
 * GenericStore, told apart by the kind code passed to the constructor. Each override switches on
 * kind. marketPackage picks the vendor's store package, and marketUrlPrefix changes the link form
 * for one kind. buildDetailsIntent walks a chain of settings screens for VENDOR_XIAOMI, and
 * setRomVersion trims vendor-specific version strings before RomInfo parses them.
 */
package app.rom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VendorStore extends GenericStore {

    /**
     * The codes must stay distinct, since the switches below match on them; no code path compares
     * or orders their values.
     */
    static final int VENDOR_ASUS          = 0;
    static final int VENDOR_GIONEE        = 1;
    static final int VENDOR_ALCATEL       = 2;
    static final int VENDOR_OPPO          = 3;
    static final int VENDOR_LETV          = 4;
    static final int VENDOR_MEIZU         = 5;
    static final int VENDOR_VIVO          = 6;
    static final int VENDOR_ONEPLUS       = 7;
    static final int VENDOR_LG            = 8;
    static final int VENDOR_LENOVO        = 9;
    static final int VENDOR_XIAOMI        = 10;
    static final int VENDOR_NOKIA         = 11;
    static final int VENDOR_ZTE_NUBIA     = 12;
    static final int VENDOR_SAMSUMG       = 13;
    static final int VENDOR_HTC           = 14;
    static final int VENDOR_SHARP         = 15;
    static final int VENDOR_SMARTISAN     = 16;
    static final int VENDOR_SONY          = 17;
    static final int VENDOR_OTHER         = 18;
    static final int VENDOR_COOLPAD       = 19;
    static final int VENDOR_ZTE           = 20;
    static final int VENDOR_360           = 21;

    /**
     * Set once in the constructor and read by each override below.
     */
    public final int kind;

    public VendorStore(int kind) {
        // super() fills romName, versionName and versionCode before kind is stored.
        super();
        this.kind = kind;
    }

    @Override
    public final String marketPackage() {
        // A kind listed with null has no store package here. VENDOR_360 has no case, so it reaches
        // the return after the switch.
        switch (kind) {
            case VENDOR_ASUS:
                return "com.wandoujia.phoenix2.asus";
            case VENDOR_VIVO:
                return "com.bbk.appstore";
            case VENDOR_XIAOMI:
                return "com.xiaomi.market";
            case VENDOR_OPPO:
                return "com.oppo.market";
            case VENDOR_LENOVO:
                return "com.lenovo.leos.appstore";
            case VENDOR_NOKIA:
                return "com.hmdglobal.appstore";
            case VENDOR_MEIZU:
                return "com.meizu.mstore";
            case VENDOR_LETV:
                return null;
            case VENDOR_LG:
                return null;
            case VENDOR_HTC:
                return null;
            case VENDOR_ALCATEL:
                return null;
            case VENDOR_GIONEE:
                return "com.gionee.aora.market";
            case VENDOR_ZTE:
                return "zte.com.market";
            case VENDOR_ZTE_NUBIA:
                return "cn.nubia.neostore";
            case VENDOR_SHARP:
                return null;
            case VENDOR_SAMSUMG:
                return "com.sec.android.app.samsungapps";
            case VENDOR_COOLPAD:
                return null;
            case VENDOR_SMARTISAN:
                return "com.smartisanos.appstore";
            case VENDOR_SONY:
                return null;
            case VENDOR_ONEPLUS:
                return "com.heytap.market";
            case VENDOR_OTHER:
                return null;
        }
        // Reached by VENDOR_360 and by any code that matches no case above.
        return "com.qihoo.appstore";
    }

    @Override
    public String marketUrlPrefix() {
        switch (kind) {
            // Only VENDOR_SAMSUMG uses a web address. openMarket appends the pid to it, so the pid
            // becomes the appId parameter.
            case VENDOR_SAMSUMG:
                return "http://apps.samsung.com/appquery/appDetail.as?appId=";
            default:
                return super.marketUrlPrefix();
        }
    }

    @Override
    public Intent buildDetailsIntent(Context context) {
        switch (kind) {
            case VENDOR_XIAOMI:
                // Tries the permission-editor action first, with the package name as an extra.
                // Next comes the same intent pinned to each of two security-center components, and
                // last the generic details intent. Each step runs only when canResolve finds no
                // activity for the previous one.
                Intent intent = new Intent();
                intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.putExtra("extra_pkgname", context.getPackageName());
                if (!canResolve(context, intent)) {
                    // setComponent keeps the action, category and extra, so the pinned component
                    // still receives extra_pkgname.
                    intent.setComponent(ComponentName.unflattenFromString("com.miui.securitycenter/com.miui.permcenter.permissions.AppPermissionsEditorActivity"));
                    if (!canResolve(context, intent)) {
                        intent.setComponent(ComponentName.unflattenFromString("com.miui.securitycenter/com.miui.permcenter.permissions.PermissionsEditorActivity"));
                        if (!canResolve(context, intent)) {
                            // The generic intent replaces the whole chain, so the action and extra
                            // set above are dropped.
                            intent = super.buildDetailsIntent(context);
                        }
                    }
                }
                return intent;
        }
        // Every kind except VENDOR_XIAOMI uses the generic settings intent.
        return super.buildDetailsIntent(context);
    }

    @Override
    public void setRomVersion(String romVersion) {
        switch (kind) {
            case VENDOR_360:
                // keep only the part after the first colon
                if (romVersion != null) {
                    // "abc:V3.0" becomes "V3.0", and a string without a colon is parsed whole;
                    // null passes through and base setRomVersion ignores it.
                    int index = romVersion.indexOf(":");
                    if (index != -1) {
                        romVersion = romVersion.substring(index + 1);
                    }
                }
                super.setRomVersion(romVersion);
                break;
            case VENDOR_LENOVO:
                // Keeps the token after VIBEUI_: "VIBEUI_V3.1_1614" yields "V3.1", which the base
                // records with romVersionCode 3. The match is case-sensitive, and when it fails
                // the whole string is passed on.
                Pattern LENOVO_PATTERN = Pattern.compile("VIBEUI_([V|v](\\d\\.?)+)");
                Matcher m = LENOVO_PATTERN.matcher(romVersion);
                super.setRomVersion(m.find() ? m.group(1) : romVersion);
                break;
            default:
                // Other kinds pass the string to the base parser unchanged.
                super.setRomVersion(romVersion);
                break;
        }
    }

}
