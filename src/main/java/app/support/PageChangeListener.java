package app.support;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager page listener that only needs the callbacks it cares about. */
public interface PageChangeListener extends ViewPager.OnPageChangeListener {
    @Override
    default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    default void onPageSelected(int position) {
    }

    @Override
    default void onPageScrollStateChanged(int state) {
    }
}
