package app.media.source;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's one audio library: the shared AudioSource with the names the screens read it by.
 * items holds the folder groups, groups publishes copies of the flat file list; loading is the
 * source's loaded flag (set when a scan has finished, cleared while a rescan runs).
 */
public final class AudioLibrary {
    public static final AudioLibrary INSTANCE = new AudioLibrary(new AudioSource());

    public final MediaSource source;
    public final ArrayList items;
    public final MutableLiveData groups;
    public final AtomicBoolean loading;

    public AudioLibrary(MediaSource source) {
        this.source = source;
        this.items = source.mediaGroups;
        this.groups = source.liveData;
        this.loading = source.dirty;
    }

    /** Rescans from scratch; a scan already running is not started twice. */
    public void load() {
        source.dirty.set(true);
        source.reload();
    }

    public void delete(String path) {
        source.delete(path);
    }

    public void rename(String oldPath, String newPath) {
        source.renamePath(oldPath, newPath);
    }
}
