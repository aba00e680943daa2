package app.media2;

import android.content.Context;

/** The app as the settings screen sees it: its context and what the rate prompt is shown for. */
public final class MediaApp
{
    public static final MediaApp instance = new MediaApp();

    private MediaApp()
    {
    }

    public Context getContext()
    {
        return AppInfo.INSTANCE.getContext();
    }

    /** The rate prompt is asked once per app version. */
    public int getRateDialogParam()
    {
        return AppInfo.INSTANCE.getVersionCode();
    }
}
