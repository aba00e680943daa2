/*
 * Feeds ViewPager2 one page per FragmentTab entry in a list, hosted either by an activity or by
 * HomeFragment.
 */
package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

import app.media.picker.HomeFragment;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.BaseActivity;

public final class PagerFragmentAdapter extends FragmentStateAdapter {
    /**
     * Held by reference, so later changes to the caller's list change the page count. Every
     * element must be a FragmentTab.
     */
    public final ArrayList fragments;

    public PagerFragmentAdapter(BaseActivity fragmentActivity, ArrayList arrayList) {
        super(fragmentActivity.getSupportFragmentManager(), fragmentActivity.getLifecycle());
        this.fragments = arrayList;
    }

    /**
     * For pages nested in HomeFragment: it uses that fragment's child fragment manager and
     * lifecycle.
     */
    public PagerFragmentAdapter(HomeFragment fragmentActivity, ArrayList arrayList) {
        super(fragmentActivity.getChildFragmentManager(), fragmentActivity.getLifecycle());
        this.fragments = arrayList;
    }

    @Override
    public final Fragment createFragment(int position) {
        // Returns the instance stored in the tab rather than building a new fragment.
        return ((FragmentTab) fragments.get(position)).fragment;
    }

    @Override
    public final int getItemCount() {
        return fragments.size();
    }
}
