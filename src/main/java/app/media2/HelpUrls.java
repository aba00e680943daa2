package app.media2;

import android.content.Context;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.App;
import util.TimeFormat;

public abstract class HelpUrls {
    public static final int flag;

    static {
        // Always 0.
        flag = 0;
        String packageName = App.getContext().getPackageName();
    }

    /** The same value under the name the help buttons read. */
    public static final int mode = flag;

    /**
     * Builds the help link from the context locale's language; qId 5 ends the link with "&q=q5".
     */
    public static String docHelpUrl(Context context, int qId) {
        return buildHelpUrl(context, qId);
    }

    /**
     * The help link for question qId; see docHelpUrl.
     */
    public static String buildHelpUrl(Context context, int qId) {
        return "https://static.app-vendor.example/removevocal/help/gp_detail.html?lang="
                + TimeFormat.getLocale(context).getLanguage() + "&q=q" + qId;
    }
}
