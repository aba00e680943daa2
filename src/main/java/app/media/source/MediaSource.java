/*
 * Keeps a de-duplicated list of media files of one kind and publishes copies of it through
 * LiveData, while subclasses supply the LiveData to observe, content URI, name filter and folders.
 * Files enter through scanCursor (MediaStore rows) or scanDirectory (a folder walk), and both call
 * addFile. addFile records the path, finds or creates the MediaGroup for the parent folder, and
 * adds the same MediaItem to that group and to the flat sourceItems list. reload wipes every
 * collection only when dirty is set, posts the empty list, and queues a rescan unless one is
 * already flagged by scanning.
 */
package app.media.source;

import app.dispatch.ActionRunnable;

import app.download2.AppExecutors;

import app.listeners.CallbackDispatcher;

import android.database.Cursor;
import android.net.Uri;

import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.MediaGroup;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.MediaItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;

public abstract class MediaSource {
    public final MutableLiveData liveData;
    public final AtomicBoolean scanning = new AtomicBoolean(false);
    public final AtomicBoolean dirty = new AtomicBoolean(false);
    /**
     * Holds every absolute path passed to addFile, including ones later rejected, so each path is
     * offered at most once until reload clears it.
     */
    public final HashSet seenPaths = new HashSet<>();
    public final ArrayList sourceItems = new ArrayList();
    public final ArrayList mediaGroups = new ArrayList();
    /**
     * Maps a parent folder path to its position in mediaGroups. The positions stay valid because
     * groups are only appended and are cleared together with this map.
     */
    public final HashMap groupIndexByPath = new HashMap();

    public abstract MutableLiveData getLiveData();

    public abstract boolean isSupportedName(String str);

    public abstract boolean isVideo();

    public abstract List getRootFolders();

    public abstract Uri getContentUri();

    public abstract String getTitle();

    public MediaSource() {
        MutableLiveData data = new MutableLiveData();
        this.liveData = data;
        // The constructor calls the abstract getLiveData, so the subclass override runs before the
        // subclass's own fields are set. The overrides shown read only Globals. The observer is
        // added with observeForever and is not removed here.
        getLiveData().observeForever(new CallbackDispatcher(this, 7));
    }

    public final void reload() {
        AtomicBoolean atomicBoolean = this.dirty;
        // Does nothing unless dirty was set. Observers receive the empty list before the rescan
        // starts filling it again.
        if (atomicBoolean.get()) {
            this.seenPaths.clear();
            this.sourceItems.clear();
            this.mediaGroups.clear();
            this.groupIndexByPath.clear();
            atomicBoolean.set(false);
            notifyChanged();
            AtomicBoolean scanning = this.scanning;
            // Only one rescan is queued while scanning stays true.
            if (!scanning.get()) {
                scanning.set(true);
                AppExecutors.mainThread.execute(new ActionRunnable(this, 5));
            }
        }
    }

    public final void notifyChanged() {
        // Posts a copy, so later adds to sourceItems do not change what observers already hold.
        // postValue can be called from any thread.
        this.liveData.postValue(new ArrayList(this.sourceItems));
    }

    public final void scanCursor(Cursor cursor) {
        while (cursor.moveToNext()) {
            String path = null;
            try {
                // A cursor without a "_data" column throws here, which leaves path null and skips
                // the row.
                path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            } catch (Exception e) {
            }
            if (path != null) {
                File file = new File(path);
                // Skips files of 50 bytes or less. The name is lowercased before the subclass
                // filter sees it.
                if (file.exists() && file.length() > 50L && isSupportedName(file.getName().toLowerCase())) {
                    SourceItem item = addFile(file, true);
                    if (item != null) {
                        // Duration is optional. "_id" is read outside any try, so a cursor lacking
                        // it makes scanCursor throw.
                        int durationIndex = cursor.getColumnIndex("duration");
                        if (durationIndex != -1) {
                            item.setDuration(cursor.getInt(durationIndex));
                        }
                        item.setMediaId("" + cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                    }
                }
            }
        }
    }

    public final MediaItem addFile(File file, boolean append) {
        MediaItem item = null;
        String path = file.getAbsolutePath();
        // A repeated path returns null, which callers such as scanCursor treat as nothing added.
        if (this.seenPaths.contains(path)) {
            return null;
        }
        // The path is recorded before the parent and existence checks, so a rejected file is not
        // retried either.
        this.seenPaths.add(path);
        if (this.mediaGroups == null) {
            return null;
        }
        File parent = file.getParentFile();
        if (parent == null) {
            return null;
        }

        String parentPath = parent.getAbsolutePath();
        Integer index = (Integer) this.groupIndexByPath.get(parentPath);
        MediaGroup group;
        List<MediaItem> items;
        if (index == null) {
            group = new MediaGroup(parentPath);
            group.setIsVideo(isVideo());
            items = group.getMediaItems();
            // The new group's index is the list size before adding. For example, with 2 groups
            // already present, the new group lands at index 2.
            this.groupIndexByPath.put(parentPath, this.mediaGroups.size());
            this.mediaGroups.add(group);
        } else {
            group = (MediaGroup) this.mediaGroups.get(index.intValue());
            if (group == null) return null;
            items = group.getMediaItems();
        }

        String filePath = file.getAbsolutePath();
        File f = new File(filePath);
        if (f.exists()) {
            MediaItem mediaItem = new MediaItem();
            mediaItem.setPath(filePath);
            mediaItem.setName(f.getName());
            mediaItem.setSize(f.length());
            mediaItem.setLastModified(f.lastModified());
            // With append true, scan order is kept. With append false, the item goes to the front
            // of both the group and the flat list.
            if (append) {
                items.add(mediaItem);
            } else {
                items.add(0, mediaItem);
            }
            item = mediaItem;
        }
        if (item != null) {
            if (append) {
                this.sourceItems.add(item);
            } else {
                this.sourceItems.add(0, item);
            }
        }
        return item;
    }

    /**
     * Changes only the first match. Because groups hold the same MediaItem objects, the group
     * entry changes too, but seenPaths keeps the old path and no new value is posted.
     */
    public final void renamePath(String oldPath, String newPath) {
        Iterator it = this.sourceItems.iterator();
        while (it.hasNext()) {
            SourceItem item = (SourceItem) it.next();
            if (item.getPath().equals(oldPath)) {
                item.setPath(newPath);
                return;
            }
        }
    }

    /**
     * Removes the item from the flat list only, then posts. Its group and seenPaths still hold it,
     * so addFile on that path returns null until reload.
     */
    public void delete(String path) {
        Iterator it = this.sourceItems.iterator();
        SourceItem found = null;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            SourceItem item = (SourceItem) it.next();
            if (item.getPath().equals(path)) {
                found = item;
                break;
            }
        }
        if (found != null) {
            this.sourceItems.remove(found);
            notifyChanged();
        }
    }

    /**
     * depth counts extra folder levels. Depth 0 lists only the files in path, and depth 1 also
     * lists its direct subfolders. listFiles gives null for a missing or unreadable folder, which
     * ends that branch.
     */
    public final void scanDirectory(int depth, String path) {
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    if (file.exists() && file.length() > 50L && isSupportedName(file.getName().toLowerCase())) {
                        addFile(file, true);
                    }
                } else if (file.isDirectory() && depth > 0) {
                    scanDirectory(depth - 1, file.getAbsolutePath());
                }
            }
        }
    }
}
