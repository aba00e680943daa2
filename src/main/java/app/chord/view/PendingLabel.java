/*
 * Pairs a SourceItem with a soft reference to the TextView waiting for its duration. Building it
 * tags the view with the item's path.
 */
package app.chord.view;

import android.widget.TextView;

import java.lang.ref.SoftReference;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;

public final class PendingLabel {
    public final SourceItem item;
    public final SoftReference viewRef;

    public PendingLabel(TextView view, SourceItem item) {
        view.setTag(item.getPath());
        viewRef = new SoftReference<>(view);
        this.item = item;
    }
}
