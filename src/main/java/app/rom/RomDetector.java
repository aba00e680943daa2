/*
 * Runs once, when the class is first used. It snapshots the output of the getprop command into
 * systemProps, then picks the one store object for the device by testing properties and Build
 * fields in a fixed order. The first matching branch wins and creates a HuaweiStore, VendorStore
 * or GenericStore; where that branch knows a version property, it passes it to setRomVersion.
 * RomInfo.hasProp and getProp read systemProps, and the field's place before the static block
 * ensures it is loaded before any test runs.
 */
package app.rom;

import android.os.Build;

import java.io.IOException;

import static app.rom.RomInfo.getProp;
import static app.rom.RomInfo.hasProp;
import java.util.Properties;

public abstract class RomDetector {

    /**
     * Assigned once at the end of the static block. Every branch sets a store, so this is non-null
     * once the class is initialized.
     */
    public static final GenericStore store;

    /**
     * A getprop line "[key]: [value]" loads as key "[key]" with value "[value]", because ':' ends
     * a properties key. hasProp adds the brackets and getProp strips them.
     */
    public static final Properties systemProps = new Properties();

    static {
        try {
            Process process = Runtime.getRuntime().exec("getprop");
            systemProps.load(process.getInputStream());
            process.destroy();
        } catch (IOException e) {
            // Throwing here aborts class initialization, so the first use of RomDetector fails
            // with ExceptionInInitializerError.
            throw new RuntimeException("load build.prop failed", e);
        }

        String manufacturer;
        GenericStore s;
        //华为
        if (hasProp("ro.build.version.emui") || hasProp("ro.build.hw_emui_api_level") || hasProp("ro.confg.hw_systemversion") || Build.MANUFACTURER.toLowerCase().contains("huawei")) {
            // isHuawei
            s = new HuaweiStore();
            // The branch can match on other properties or on the manufacturer alone, so the
            // version is set only when this property exists. Otherwise romVersionName stays null
            // and romVersionCode stays 0.
            if (hasProp("ro.build.version.emui")) {
                s.setRomVersion(getProp("ro.build.version.emui"));
            }
        }//小米
        else if (hasProp("ro.miui.ui.version.name") || hasProp("ro.miui.ui.version.code") ||
                hasProp("ro.com.google.clientidbase") && "android-xiaomi".equals(getProp("ro.com.google.clientidbase")) ||
                Build.MANUFACTURER.toLowerCase().contains("xiaomi")) {
            // Build.MANUFACTURER is lower-cased before contains, so that test ignores case.
            // Because && binds tighter than ||, the clientidbase alternative needs the key present
            // and its exact value.
            s = new VendorStore(VendorStore.VENDOR_XIAOMI);
            if (hasProp("ro.build.version.incremental")) {
                // Base setRomVersion keeps the whole string as romVersionName and takes the digits
                // before the first dot of the first digit run as romVersionCode, e.g. "V12.5.1"
                // gives 12.
                s.setRomVersion(getProp("ro.build.version.incremental"));
            }
        }//OPPO
        else if (hasProp("ro.build.version.opporom") || hasProp("ro.oppo.version") || hasProp("ro.oppo.theme.version") ||
                hasProp("ro.com.google.clientidbase") && "android-oppo".equals(getProp("ro.com.google.clientidbase")) ||
                hasProp("ro.build.version.base_os") && (manufacturer = getProp("ro.build.version.base_os")) != null && manufacturer.contains("OPPO") ||
                Build.MANUFACTURER.toLowerCase().contains("oppo")) {
            // In the condition, base_os is read into manufacturer and tested for "OPPO" only after
            // the null check, so a missing value just makes that alternative false.
            s = new VendorStore(VendorStore.VENDOR_OPPO);
            if (hasProp("ro.build.version.opporom")) {
                s.setRomVersion(getProp("ro.build.version.opporom"));
            }
        }//VIVO
        else if (hasProp("ro.vivo.os.name") || hasProp("ro.vivo.os.version") || hasProp("ro.vivo.os.build.display.id") || hasProp("ro.vivo.board.version")
                || hasProp("ro.vivo.rom.version") || hasProp("ro.com.google.clientidbase") && "android-vivo".equals(getProp("ro.com.google.clientidbase")) ||
                Build.MANUFACTURER.toLowerCase().contains("vivo")) {
            s = new VendorStore(VendorStore.VENDOR_VIVO);
            if (hasProp("ro.vivo.os.version")) {
                s.setRomVersion(getProp("ro.vivo.os.version"));
            }
        }// 360
        else if (hasProp("ro.build.uiversion") || Build.MANUFACTURER.toLowerCase().contains("360")) {
            // For VENDOR_360, VendorStore.setRomVersion drops everything up to the first colon
            // before parsing, so "abc:V3.0" gives romVersionName "V3.0" and romVersionCode 3.
            s = new VendorStore(VendorStore.VENDOR_360);
            if (hasProp("ro.build.uiversion")) {
                s.setRomVersion(getProp("ro.build.uiversion"));
            }
        }// 三星
        else if ((hasProp("ro.com.google.clientidbase") && ("android-samsung".equals(getProp("ro.com.google.clientidbase")) ||
                "android-samsung-ss".equals(getProp("ro.com.google.clientidbase"))))
                || Build.MANUFACTURER.toLowerCase().contains("samsung")) {
            // No version property is read for this kind, so romVersionName stays null; the same
            // holds for the HTC, SONY, ALCATEL, SHARP, NOKIA, Google and final fallback branches.
            s = new VendorStore(VendorStore.VENDOR_SAMSUMG);
        }//魅族
        else if (hasProp("ro.flyme.published") || hasProp("ro.meizu.setupwizard.flyme") ||
                hasProp("ro.build.display.id") && (manufacturer = getProp("ro.build.display.id")) != null && manufacturer.contains("Flyme") ||
                Build.MANUFACTURER.toLowerCase().contains("meizu")) {
            s = new VendorStore(VendorStore.VENDOR_MEIZU);
            if (hasProp("ro.build.display.id")) {
                s.setRomVersion(getProp("ro.build.display.id"));
            }
        }// ONEPLUS
        else if (hasProp("ro.rom.version") || hasProp("ro.build.soft.version") || "oneplus".equals(getProp(Build.MANUFACTURER))) {
            s = new VendorStore(VendorStore.VENDOR_ONEPLUS);
            if (hasProp("ro.rom.version")) {
                s.setRomVersion(getProp("ro.rom.version"));
            }
        }// 中兴努比亚
        else if (hasProp("ro.build.nubia.rom.code") || hasProp("ro.build.nubia.rom.name")
                || (hasProp("ro.com.google.clientidbase") && "android-zte".equals(getProp("ro.com.google.clientidbase")))
                || Build.MANUFACTURER.toLowerCase().contains("nubia")) {
            s = new VendorStore(VendorStore.VENDOR_ZTE_NUBIA);
            if (hasProp("ro.build.rom.id")) {
                s.setRomVersion(getProp("ro.build.rom.id"));
            }
        }// 中兴
        else if (hasProp("ro.build.MiFavor_version")
                || (hasProp("ro.com.google.clientidbase") && "android-zte".equals(getProp("ro.com.google.clientidbase")))
                || Build.MANUFACTURER.toLowerCase().contains("zte")) {
            // A clientidbase of "android-zte" is already taken by the VENDOR_ZTE_NUBIA branch
            // above, so this branch matches through ro.build.MiFavor_version or a manufacturer
            // containing "zte".
            s = new VendorStore(VendorStore.VENDOR_ZTE);
            if (hasProp("ro.build.MiFavor_version")) {
                s.setRomVersion(getProp("ro.build.MiFavor_version"));
            }
        }//金立Gionee
        else if (hasProp("ro.gn.gnromvernumber") || hasProp("ro.gn.amigo.systemui.support")
                || (hasProp("ro.com.google.clientidbase") && "android-gionee".equals(getProp("ro.com.google.clientidbase")))
                || ((hasProp("ro.build.display.id") && (manufacturer = getProp("ro.build.display.id")) != null && manufacturer.contains("amigo")))
                || Build.MANUFACTURER.toLowerCase().contains("gionee")) {
            s = new VendorStore(VendorStore.VENDOR_GIONEE);
            if (hasProp("ro.build.display.id")) {
                s.setRomVersion(getProp("ro.build.display.id"));
            }
        }//乐视 letv支持
        else if (hasProp("ro.letv.release.version") || hasProp("ro.letv.release.version_date") || hasProp("ro.product.letv_name") || hasProp("ro.product.letv_model")
                || Build.MANUFACTURER.toLowerCase().contains("letv")) {
            s = new VendorStore(VendorStore.VENDOR_LETV);
            if (hasProp("ro.letv.release.version")) {
                s.setRomVersion(getProp("ro.letv.release.version"));
            }
        }//联想 lenovo支持
        else if (hasProp("ro.lenovo.device") || hasProp("ro.lenovo.platform") || hasProp("ro.lenovo.adb") || Build.DISPLAY.toLowerCase().contains("vibeui")
                || (hasProp("ro.com.google.clientidbase") && "android-lenovo".equals(getProp("ro.com.google.clientidbase")))
                || Build.MANUFACTURER.toLowerCase().contains("lenovo")) {
            s = new VendorStore(VendorStore.VENDOR_LENOVO);
            // When Build.DISPLAY carries the tag, it is preferred. VendorStore then cuts out the
            // VIBEUI_ token, so "VIBEUI_V3.1_1614" gives romVersionName "V3.1" and romVersionCode
            // 3.
            if (Build.DISPLAY.toLowerCase().contains("vibeui")) {
                s.setRomVersion(Build.DISPLAY);
            }
            // romVersionName is still null only when the display test failed; in that case the
            // incremental build string is used instead.
            if (s.romVersionName == null) {
                s.setRomVersion(getProp("ro.build.version.incremental"));
            }
        }//LG lg支持
        else if (hasProp("sys.lge.lgmdm_version") || hasProp("ro.lge.lguiversion") || hasProp("ro.lge.swversion") || hasProp("ro.lge.swversion_short") || hasProp("ro.lge.factoryversion")
                || (hasProp("ro.com.google.clientidbase") && "android-om-lge".equals(getProp("ro.com.google.clientidbase")))
                || Build.MANUFACTURER.toLowerCase().contains("lge")) {
            s = new VendorStore(VendorStore.VENDOR_LG);
            if (hasProp("sys.lge.lgmdm_version")) {
                s.setRomVersion(getProp("sys.lge.lgmdm_version"));
            }
        }//HTC htc支持
        else if (hasProp("ro.build.sense.version") || hasProp("htc.build.stage") || hasProp("ro.htc.bluetooth.sap")
                || (hasProp("ro.com.google.clientidbase") && "android-htc-rev".equals(getProp("ro.com.google.clientidbase")))
                || Build.MANUFACTURER.toLowerCase().contains("htc")) {
            s = new VendorStore(VendorStore.VENDOR_HTC);
        }
        // SONY
        else if (hasProp("ro.sony.irremote.protocol_type") || hasProp("ro.sony.fota.encrypteddata") || (hasProp("ro.com.google.clientidbase") && "android-sonyericsson".equals(getProp("ro.com.google.clientidbase")))
                || Build.MANUFACTURER.toLowerCase().contains("sony")) {
            s = new VendorStore(VendorStore.VENDOR_SONY);
        }// COOLPAD
        else if (hasProp("ro.yulong.version.release") || hasProp("ro.yulong.version.tag") || (hasProp("ro.com.google.clientidbase") && "android-coolpad".equals(getProp("ro.com.google.clientidbase")))
                || Build.MANUFACTURER.toLowerCase().contains("coolpad")) {
            s = new VendorStore(VendorStore.VENDOR_COOLPAD);
            if (hasProp("ro.yulong.version.release")) {
                s.setRomVersion(getProp("ro.yulong.version.release"));
            }
        }// SMARTISAN
        else if (hasProp("ro.smartisan.version") || "smartisan".equals(getProp(Build.MANUFACTURER))) {
            s = new VendorStore(VendorStore.VENDOR_SMARTISAN);
            if (hasProp("ro.smartisan.version")) {
                s.setRomVersion(getProp("ro.smartisan.version"));
            }
        } // ASUS 华硕
        else if (hasProp("ro.build.asus.version") || hasProp("ro.asus.ui") || hasProp("ro.asus.browser.uap") || Build.MANUFACTURER.toLowerCase().contains("asus")) {
            s = new VendorStore(VendorStore.VENDOR_ASUS);
            if (hasProp("ro.build.asus.version")) {
                s.setRomVersion(getProp("ro.build.asus.version"));
            }
        }// 阿尔卡特 黑莓
        else if ((hasProp("ro.com.google.clientidbase") && "android-alcatel".equals(getProp("ro.com.google.clientidbase")))
                || Build.MANUFACTURER.toLowerCase().contains("blackberry")) {
            s = new VendorStore(VendorStore.VENDOR_ALCATEL);
        }// 夏普
        else if (Build.MANUFACTURER.toLowerCase().contains("sharp")) {
            s = new VendorStore(VendorStore.VENDOR_SHARP);
        }// 诺基亚
        else if (Build.BRAND.toLowerCase().contains("nokia")) {
            // This test reads Build.BRAND, not Build.MANUFACTURER.
            s = new VendorStore(VendorStore.VENDOR_NOKIA);
        }// 谷歌
        else if ((hasProp("ro.com.google.clientidbase") && "android-google".equals(getProp("ro.com.google.clientidbase")))
                || Build.MANUFACTURER.toLowerCase().contains("google")) {
            // A plain GenericStore gives this device the default market package and the settings
            // details intent.
            s = new GenericStore();
        } else {
            // Devices that no branch recognizes get VENDOR_OTHER, whose market package is null.
            s = new VendorStore(VendorStore.VENDOR_OTHER);
        }
        store = s;
    }


}
