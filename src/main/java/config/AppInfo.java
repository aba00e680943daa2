package config;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.Locale;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.App;

/**
 * The app facts the feedback library sends with a report: channel (from the manifest meta-data),
 * version and locale. Read on first use; the feedback SDK setup may overwrite them.
 */
public final class AppInfo {
    private static AppInfo instance;

    public String channel;
    public int versionCode;
    public String versionName = "";
    public Locale locale = Locale.getDefault();

    public static synchronized AppInfo getInstance() {
        if (instance == null) {
            instance = new AppInfo();
            instance.channel = app.media2.AppInfo.INSTANCE.getChannel();
            Context context = App.getContext();
            if (context != null) {
                try {
                    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    instance.versionCode = info.versionCode;
                    instance.versionName = info.versionName == null ? "" : info.versionName;
                } catch (Exception ignored) {
                }
            }
        }
        return instance;
    }
}
