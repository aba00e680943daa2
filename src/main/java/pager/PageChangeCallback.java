/*
 * Reacts to ViewPager2 page selection, but only for kind 1, where owner is cast to SettingFragment
 * and must be one.
 */
package pager;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import app.media.picker.SettingFragment;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

/**
 * Page-change callback whose kind says what follows the page. Kind 1: the settings banner's dots
 * highlight the page shown.
 */
public final class PageChangeCallback extends ViewPager2.OnPageChangeCallback {
    public final Object owner;
    public final int kind;

    public PageChangeCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onPageSelected(int position) {
        if (kind != 1) {
            return;
        }
        SettingFragment fragment = (SettingFragment) owner;
        fragment.setCurrentPos(position);
        LinearLayout dots = fragment.dotIndicatorContainer;
        int count = dots.getChildCount();
        // The container needs one dot per page. Dot i is blue when it equals position and gray
        // otherwise, so with three dots and position 1 only the middle dot is blue.
        for (int i = 0; i < count; i++) {
            View dot = dots.getChildAt(i);
            dot.setBackgroundResource(i == position ? R.drawable.radio_blue : R.drawable.radio_transparent_gray);
        }
    }
}
