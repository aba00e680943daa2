package pager;

import androidx.viewpager2.widget.ViewPager2;

/** A ViewPager2 page callback; subclasses override the callbacks they need. */
public abstract class PageChangeListener extends ViewPager2.OnPageChangeCallback {
}
