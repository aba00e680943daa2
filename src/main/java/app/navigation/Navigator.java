package app.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import java.io.File;

import helper.ActivityHelper;

/**
 * Routes by name and opening a file with another app.
 */
public final class Navigator {
    private Navigator() {
    }

    /** The intent of a named screen, e.g. "audioPreview". */
    public static Intent intentFor(Context context, String route) {
        return ActivityHelper.createIntent(context, route);
    }

    /** Offers the file to the apps that can view it, read access granted through the provider. */
    public static void openFile(Context context, String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mime = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(ActivityHelper.getUriForFile(context, file), mime == null ? "audio/*" : mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(Intent.createChooser(intent, file.getName()).addFlags(context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
