package app.media2;

import android.Manifest;
import android.os.Build;

/** The permissions the app needs to read the user's audio. */
public final class PermissionConfig
{
    private PermissionConfig()
    {
    }

    public static String[] required()
    {
        if (Build.VERSION.SDK_INT >= 33)
        {
            return new String[]{Manifest.permission.READ_MEDIA_AUDIO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }
}
