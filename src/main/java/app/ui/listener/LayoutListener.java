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
            case 1: {
                final androidx.appcompat.view.menu.g_2 popup = (androidx.appcompat.view.menu.g_2) this.owner;
                if (popup.a()) {
                    final ArrayList menus = popup.h;
                    if (menus.size() > 0 && !((androidx.appcompat.view.menu.f_2) menus.get(0)).a.x) {
                        final View anchor = popup.o;
                        // With its anchor gone or hidden, the popup is dismissed instead of being
                        // shown again.
                        if (anchor != null && anchor.isShown()) {
                            for (final androidx.appcompat.view.menu.f_2 info : (ArrayList<androidx.appcompat.view.menu.f_2>) menus) {
                                info.a.show();
                            }
                        } else {
                            popup.dismiss();
                        }
                    }
                }
                return;
            }
            default: {
                final androidx.appcompat.view.menu.D_2 popup = (androidx.appcompat.view.menu.D_2) this.owner;
                if (popup.a()) {
                    final ListPopupWindow window = popup.h;
                    if (!window.x) {
                        final View anchor = popup.m;
                        // A hidden or detached anchor dismisses the popup. Otherwise the window is
                        // shown again against it.
                        if (anchor != null && anchor.isShown()) {
                            window.show();
                        } else {
                            popup.dismiss();
                        }
                    }
                }
                return;
            }
        }
    }
}
