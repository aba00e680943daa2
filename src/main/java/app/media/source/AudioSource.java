/*
 * Supplies the audio settings that MediaSource's scanning uses: the shared audio LiveData, the
 * MediaStore audio content URI, the audio file-name filter and the folders to walk by hand.
 * getRootFolders sets up DownloadManager's folder on first use, then checks that the folder exists
 * before returning it.
 */
package app.media.source;

import app.cache.CacheLoadRunnable;
import app.cache.DownloadManager;

import app.download2.AppExecutors;

import app.media2.Globals;

import audio.util.AppSdkCore;

import util.TimeFormat;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.App;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

public final class AudioSource extends MediaSource {
    @Override
    public final boolean isVideo() {
        return false;
    }

    @Override
    public final String getTitle() {
        return App.getContext().getString(R.string.audio);
    }

    @Override
    public final MutableLiveData getLiveData() {
        return (MutableLiveData) Globals.instance.audioLiveData;
    }

    @Override
    public final List getRootFolders() {
        ArrayList folders = new ArrayList<>();
        if (AppSdkCore.isSdkAvailable()) {
            Context context = App.getContext();
            DownloadManager downloadManager = DownloadManager.INSTANCE;
            // When finalDir is unset, both finalDir and tempDir point at "dm" under the app's
            // files dir and a CacheLoadRunnable in mode 1 is queued on the main thread. The
            // exists() check below runs at once, so a folder not yet on disk is skipped on this
            // call.
            if (downloadManager.finalDir == null) {
                downloadManager.finalDir = new File(context.getFilesDir(), "/dm/");
                downloadManager.tempDir = downloadManager.finalDir;
                AppExecutors.mainThread.execute(new CacheLoadRunnable(downloadManager, 1));
            }
            if (downloadManager.finalDir.exists()) {
                folders.add(downloadManager.finalDir);
            }
        }
        // Below API 30 the whole external storage root is also walked. From 30 on, only the
        // download folder is returned, and only if it exists.
        if (Build.VERSION.SDK_INT < 30) {
            folders.add(Environment.getExternalStorageDirectory());
        }
        return folders;
    }

    @Override
    public final Uri getContentUri() {
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public final boolean isSupportedName(String str) {
        return TimeFormat.isSupportedAudio(str);
    }
}
