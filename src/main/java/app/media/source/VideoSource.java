/*
 * Gives MediaSource the video settings: the video LiveData, the MediaStore video URI and the video
 * name filter, and marks new groups as video.
 */
package app.media.source;

import app.media2.Globals;

import util.TimeFormat;

import android.net.Uri;
import android.provider.MediaStore;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.App;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

public final class VideoSource extends MediaSource {
    @Override
    public final boolean isVideo() {
        return true;
    }

    @Override
    public final String getTitle() {
        return App.getContext().getString(R.string.videos);
    }

    @Override
    public final MutableLiveData getLiveData() {
        return (MutableLiveData) Globals.instance.videoLiveData;
    }

    /**
     * Returns null rather than an empty list, so there are no folders to walk for video, and code
     * iterating the result needs a null check.
     */
    @Override
    public final List getRootFolders() {
        return null;
    }

    @Override
    public final Uri getContentUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public final boolean isSupportedName(String str) {
        return TimeFormat.isSupportedVideo(str);
    }
}
