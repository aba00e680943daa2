/*
 * Holds the ROM name and version fields shared by every store. It provides property lookup over
 * RomDetector's getprop snapshot, an activity-resolution check, version parsing, and launchers for
 * a market page or an activity with a result. Subclasses choose the market package and may change
 * the URL prefix or trim version strings before they are parsed.
 */
package app.rom;

import app.splitter.PackageUtils;
import text.Strings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class RomInfo {

    public String romName;
    /**
     * romVersionName and romVersionCode stay null and 0 unless setRomVersion gets a non-empty
     * string; GenericStore's constructor fills romName, versionName and versionCode.
     */
    public String romVersionName;
    public int romVersionCode;

    public String versionName;
    public int versionCode;

    // getprop output keys and values are wrapped in square brackets
    public static boolean hasProp(String name) {
        Properties p = RomDetector.systemProps;
        return p != null && p.containsKey("[" + name + "]");
    }

    public static String getProp(String name) {
        Properties p = RomDetector.systemProps;
        if (p != null) {
            // A missing key or an empty value gives null. Otherwise every bracket is removed, so
            // "[1.2]" becomes "1.2", and "[]" becomes an empty string even though hasProp reports
            // the key.
            String value = p.getProperty("[" + name + "]");
            if (!TextUtils.isEmpty(value)) {
                return value.replace("[", "").replace("]", "");
            }
        }
        return null;
    }

    public static boolean canResolve(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY limits the query to activities that accept CATEGORY_DEFAULT; a single
        // match counts as resolvable.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public abstract String marketPackage();

    public String marketUrlPrefix() {
        return "market://details?id=";
    }

    public void setRomVersion(String version) {
        if (!TextUtils.isEmpty(version)) {
            this.romVersionName = version;
            // Only the first run of digits and dots is used, and only its part before the first
            // dot becomes romVersionCode: "V12.5.1" gives 12 and "9" gives 9.
            Pattern p = Pattern.compile("([\\d.]+)[^\\d]*");
            Matcher m = p.matcher(version);
            if (m.find()) {
                try {
                    String v = m.group(1);
                    if (v != null) {
                        String[] vv = v.split("\\.");
                        // A run that starts with a dot, as in ".5", leaves an empty first piece.
                        // parseInt then throws, the catch swallows it, and romVersionCode stays
                        // unchanged.
                        this.romVersionCode = Integer.parseInt(vv[0]);
                        if (vv.length > 1) {
                            Integer.parseInt(vv[1]);
                        }
                    }
                } catch (Exception ignore) {
                }
            }
        }
    }

    public final boolean openMarket(Context context, String pid, String packageName, String referrer) {
        Intent intent = new Intent();
        try {
            intent.setAction(Intent.ACTION_VIEW);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            StringBuilder url = new StringBuilder(marketUrlPrefix());
            url.append(pid);
            if (referrer != null) {
                url.append("&referrer=").append(referrer);
            }
            intent.setData(Uri.parse(url.toString()));
            // A non-blank packageName pins the handler. Otherwise the store's own market package
            // is pinned only when it is installed, and with no pin the system picks any activity
            // for the URI.
            if (packageName != null && !packageName.trim().isEmpty()) {
                intent.setPackage(packageName);
            } else {
                String pkg = marketPackage();
                if (PackageUtils.isPackageInstalled(context, pkg)) {
                    intent.setPackage(pkg);
                }
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final boolean startActivityForResult(Activity activity, Intent intent, int resultCode) {
        // Resolving first lets an unresolvable intent return false without an exception.
        // resultCode is passed as the request code that onActivityResult later receives.
        if (canResolve(activity, intent)) {
            try {
                activity.startActivityForResult(intent, resultCode);
                return true;
            } catch (Exception e) {
                Log.e("ROM", "start activity failed: " + e.getMessage());
            }
        }
        return false;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("Rom{")
                .append("name=").append(romName)
                .append(", romVersionName=").append(romVersionName)
                .append(", romVersionCode=").append(romVersionCode)
                .append(", versionName=").append(this.versionName)
                .append(", versionCode=");
        return Strings.appendAndBuild(this.versionCode, "}", sb);
    }

}
