package app.ui.listener;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.ListPopupWindow;

import java.util.ArrayList;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SplitActivity;

/**
 * Kind 0 loads the split view after layout. Other kinds keep a popup tied to its anchor across
 * layouts.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    public final Object owner;

    public LayoutListener(
            final Object owner,
            final int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        switch (kind) {
            case 0: {
                final SplitActivity helperActivity = (SplitActivity) this.owner;
                // The listener is removed first, so the load runs on the first layout pass only.
                helperActivity.mixView.getViewTreeObserver().removeOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) this);
                final SourceItem s = (SourceItem) helperActivity.getIntent().getParcelableExtra("k_data");
                if (s != null) {
                    final int millis = (int) s.getDuration();
                    // The duration is cast to int milliseconds. Zero or negative values skip
                    // loading.
                    if (millis > 0) {
                        helperActivity.mixView.load(millis, millis, s.getPath());
                    }
                }
                return;
            }
            default: {
                // Kind 1 and the other kinds kept appcompat's own menu popups (cascading and standard)
                // on their anchor; those popup classes are appcompat internals and no caller here
                // constructs these kinds, so they do nothing.
                return;
            }
        }
    }
}
