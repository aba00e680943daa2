/*
 * Describes a device that needs no vendor-specific handling. The constructor builds a display name
 * from vendor properties or Build, and records the Android release and SDK level. The overrides
 * give the default market package and an intent for this app's system details screen. Subclasses
 * reuse both the naming and the details intent as their fallback.
 */
package app.rom;

import text.Strings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

public class GenericStore extends RomInfo {

    public GenericStore() {
        final String vendor = getProp("ro.product.vendor.manufacturer");
        final String product = getProp("ro.product.vendor.model");
        String manufacturer;
        String model;
        // Vendor properties are used only as a pair; if either one is missing or empty, both
        // values come from Build, so name and model always share one source.
        if (!TextUtils.isEmpty(vendor) && !TextUtils.isEmpty(product)) {
            manufacturer = vendor;
            model = product;
        } else {
            manufacturer = Build.MANUFACTURER;
            model = Build.MODEL;
        }
        // This avoids a doubled name. Manufacturer "Acme" with model "Acme X1" keeps "Acme X1",
        // while model "X1" is built into "Acme X1"; the startsWith test is case-sensitive.
        if (model == null || model.trim().isEmpty() || manufacturer == null || manufacturer.trim().isEmpty() || !model.startsWith(manufacturer)) {
            this.romName = Strings.concat(manufacturer, " ", model);
        } else {
            this.romName = model;
        }

        this.versionName = Build.VERSION.RELEASE;
        this.versionCode = Build.VERSION.SDK_INT;
    }

    @Override
    public String marketPackage() {
        return "com.android.vending";
    }

    public Intent buildDetailsIntent(Context context) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

}
