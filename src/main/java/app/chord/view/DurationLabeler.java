/*
 * Shows a track's duration in a TextView and looks it up in the background when it isn't known
 * yet. showDuration writes the item's own duration, or a cached one, straight away; otherwise it
 * queues a PendingLabel and calls processNext. processNext starts at most one MediaWorkTask at a
 * time, guarded by the busy flag, and gives it an ActionRunnable as its completion action. The
 * head entry is only peeked, so it stays queued while the task runs.
 */
package app.chord.view;

import android.text.TextUtils;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import app.cache.BitmapLruCache;
import app.dispatch.ActionRunnable;
import util.TimeFormat;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;

public final class DurationLabeler {
    public static final DurationLabeler instance = new DurationLabeler();
    public final AtomicBoolean busy = new AtomicBoolean(false);
    /**
     * Holds up to 100 waiting labels; when it is full, offer fails and the request is dropped
     * without changing the label's text.
     */
    public final ArrayBlockingQueue pending = new ArrayBlockingQueue<>(100);
    public final BitmapLruCache durations = new BitmapLruCache(100);

    public final void showDuration(TextView view, SourceItem item) {
        if (view == null||item==null)
            return;

        String path = item.getPath();
        if (path == null) {
            view.setTag(null);
            view.setText(TimeFormat.formatDuration(0L));
            return;
        }
        long defaultDuration = item.getDefaultDuration();
        if (defaultDuration == 0L) {
            // The cache key is the file's modification time followed by the path: 1234 and /a.mp3
            // give "1234/a.mp3", so an edited file misses its old entry. A missing file gives a
            // time of 0.
            Long cached = (Long) this.durations.get(new File(path).lastModified() + path);
            if (cached != null)
                defaultDuration = cached;
        }
        if (defaultDuration == 0L) {
            if (this.pending.offer(new PendingLabel(view, item))) {
                this.processNext();
            }
            return;
        }
        // Clears any path tag a PendingLabel may have put on this view earlier, since its duration
        // is now shown directly.
        view.setTag(null);
        view.setText(TimeFormat.formatDuration(defaultDuration));
    }

    public final void processNext() {
        if (!this.busy.get()) {
            PendingLabel entry = (PendingLabel) this.pending.peek();
            if (entry == null)
                return;

            TrackInfo item = entry.item;
            SoftReference viewRef = entry.viewRef;
            // A view already collected through the soft reference, or an entry with no item, is
            // discarded and the next entry is tried.
            TextView view = viewRef == null ? null : (TextView) viewRef.get();
            if (item != null && view != null) {
                // Busy is checked again under the class lock, so two callers that both saw it
                // false can't both start a task.
                synchronized (DurationLabeler.class) {
                    if (!this.busy.get()) {
                        // An item with no path can't be looked up, so it is dropped. Each dropped
                        // entry adds one level of recursion, at most one per queued entry.
                        if (TextUtils.isEmpty(item.getPath())) {
                            this.pending.poll();
                            this.processNext();
                        } else {
                            this.busy.set(true);
                            MediaWorkTask task = new MediaWorkTask();
                            task.target = new ActionRunnable(this, 9);
                            task.execute(new TrackInfo[]{item});
                        }
                    }
                }
            } else {
                this.pending.poll();
                this.processNext();
            }
        }
    }
}
