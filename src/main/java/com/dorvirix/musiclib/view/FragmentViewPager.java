/*
 * A ViewPager that accepts only a FragmentPagerAdapter, keeps a typed reference to it, and
 * registers its own page-change listener each time an adapter is set.
 */
package com.dorvirix.musiclib.view;

import app.player.listener.ViewPagerPageListener;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class FragmentViewPager extends ViewPager {
    public FragmentPagerAdapter fragmentAdapter;
    public final ViewPagerPageListener pageChangeListener = new ViewPagerPageListener(this);
    public int selectedPosition = 0;

    public FragmentViewPager(Context context) {
        super(context);
    }

    public FragmentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // The check runs before the superclass sees the adapter, so a wrong adapter is never
        // installed and the cast below cannot fail.
        if (!(adapter instanceof FragmentPagerAdapter)) {
            throw new IllegalArgumentException("adapter not instanceof FragmentPagerAdapter");
        }
        super.setAdapter(adapter);
        fragmentAdapter = (FragmentPagerAdapter) adapter;
        // Removing first keeps the listener registered once, even when setAdapter is called
        // several times.
        removeOnPageChangeListener(pageChangeListener);
        addOnPageChangeListener(pageChangeListener);
    }
}
