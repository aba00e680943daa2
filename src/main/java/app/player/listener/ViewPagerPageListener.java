/*
 * Tracks the selected page of a FragmentViewPager. When the user moves to another page, it tells
 * the outgoing fragment that it is now hidden; scroll events are ignored.
 */
package app.player.listener;

import app.support.PageChangeListener;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dorvirix.musiclib.view.FragmentViewPager;

public final class ViewPagerPageListener implements PageChangeListener {
    
    public final FragmentViewPager viewPager;
    
    public ViewPagerPageListener(FragmentViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public final void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public final void onPageSelected(int i) {
        FragmentPagerAdapter pagerAdapter = viewPager.fragmentAdapter;
        // Without an adapter there is no fragment to notify, and selectedPosition is left as it
        // was.
        if(pagerAdapter == null) {
            return;
        }
        int currentPosition  = viewPager.selectedPosition;
        if (i != currentPosition) {
            // The outgoing fragment is read before selectedPosition is overwritten, since the old
            // index is what finds it. Only that fragment is told, and only if it is visible.
            // Selecting the same page again does nothing.
            Fragment oldFragment = pagerAdapter.getItem(currentPosition);
            if ((oldFragment.isVisible())) {
                oldFragment.onHiddenChanged(true);
            }

            viewPager.selectedPosition = i;
        }
    }

    @Override
    public final void onPageScrollStateChanged(int i) {

    }
}
