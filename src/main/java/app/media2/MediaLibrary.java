/*
 * Keeps an in-memory list of media files and publishes copies of it through one MutableLiveData.
 * owner and liveItems are the same object as store, and ready is the same flag as loaded.
 * scanDirectory appends files found on disk, while addOutputs puts task results saved in the music
 * folder at the front. Results are accepted only once loaded is true. The constructor subscribes
 * to the permission checker's audio data and to the task results, so events can change the list at
 * any point after construction.
 */
package app.media2;

import androidx.lifecycle.MutableLiveData;

import app.listeners.CallbackDispatcher;
import util.TimeFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.MediaItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;

public final class MediaLibrary {
    public final AtomicBoolean scanning = new AtomicBoolean(false);
    public final AtomicBoolean loaded = new AtomicBoolean(false);
    /**
     * Raw list of MediaItem entries; every publish posts a new ArrayList copy, so observers never
     * hold this mutable list itself.
     */
    public final ArrayList items = new ArrayList();
    public final MutableLiveData store = new MutableLiveData();
    /** The same list and flag under the names the list screens use. */
    public final MutableLiveData owner = store;
    /** The same list under the name the audio preview steps through (PlayQueueHolder.queue). */
    public final MutableLiveData liveItems = store;
    public final AtomicBoolean ready = loaded;

    public MediaLibrary() {
        ((MutableLiveData) Globals.instance.audioLiveData).observeForever(new CallbackDispatcher(this, 6));
        // The files a task saves in the music folder join the list at its top.
        ((MutableLiveData<Object>) app.task2.TaskHolder.instance.resultsLive).observeForever(results -> addOutputs((java.util.List) results));
    }

    /** New files among results (once the folder was scanned) go to the front, and the list is published. */
    public final void addOutputs(java.util.List results) {
        if (results == null || !loaded.get()) return;
        // The trailing separator keeps sibling folders out: with folder "/Music/", "/Music2/a.mp3"
        // fails startsWith while "/Music/a.mp3" passes.
        String folder = AppInfo.getMusicDirectory().getAbsolutePath() + File.separator;
        outer:
        for (Object result : results) {
            String path = String.valueOf(result);
            if (!path.startsWith(folder)) continue;
            for (Object item : items) {
                // A path already in the list is skipped, so repeated results do not add
                // duplicates.
                if (path.equals(((SourceItem) item).getPath())) continue outer;
            }
            // Each accepted file goes to index 0, so results [a, b] end up ordered b, a, followed
            // by the older entries.
            addItem(path, false);
        }
        store.postValue(new ArrayList<>(items));
    }

    // 添加 MediaItem
    public final MediaItem addItem(String path, boolean append) {
        if (path == null) return null;
        File file = new File(path);
        // Missing files and files under 20 bytes are rejected; the method returns null and the
        // list is unchanged.
        if (!file.exists() || file.length() < 20) {
            return null;
        }
        MediaItem mediaItem = new MediaItem();
        mediaItem.setPath(path);
        mediaItem.setName(file.getName());
        mediaItem.setSize(file.length());
        mediaItem.setLastModified(file.lastModified());
        if (append) {
            items.add(mediaItem);
        } else {
            items.add(0, mediaItem);
        }
        return mediaItem;
    }

    /// 删除音频, 返回是否删除成功
    public boolean delete(MediaItem mediaItem) {
        File file = new File(mediaItem.getPath());
        // A file that no longer exists counts as deleted. Only a failed delete of an existing file
        // returns false, and in that case the list stays unchanged.
        if (file.exists() && (!file.delete())) return false;

        items.remove(mediaItem);
        store.postValue(new ArrayList<>(items));
        return true;
    }

    public final void updatePath(String oldPath, String newPath) {
        for (Object item : items) {
            // Only the first entry with a matching path is renamed, and the store is not
            // republished.
            if (((SourceItem) item).getPath().equals(oldPath)) {
                ((SourceItem) item).setPath(newPath);
                break;
            }
        }
    }

    public final void scanDirectory(int depth, String path) {
        // listFiles returns null when the path is not a readable directory, which ends this branch
        // of the scan.
        File[] files = new File(path).listFiles();
        if (files == null) return;
        for (File file : files) {
            // The name is lowercased before isMediaFile, so "SONG.MP3" is tested as "song.mp3".
            if (file.isFile() && TimeFormat.isMediaFile(file.getName().toLowerCase())) {
                addItem(file.getAbsolutePath(), true);
            } else if (file.isDirectory() && depth > 0) {
                // Depth counts remaining folder levels: depth 0 reads only this folder, depth 1
                // also reads its direct subfolders.
                scanDirectory(depth - 1, file.getAbsolutePath());
            }
        }
    }
}
