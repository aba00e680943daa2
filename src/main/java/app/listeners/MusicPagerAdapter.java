package app.listeners;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dorvirix.musiclib.ui.MusicListActivity;

import app.model.MusicCategory;

/**
 * Pager adapter that shows the category tabs of either a {@link MusicHomeFragment} or a
 * {@link MusicListActivity}.
 */
public final class MusicPagerAdapter extends FragmentPagerAdapter {

    /**
     * The type of the adapter: 0 for a {@link MusicHomeFragment}, anything else for a
     * {@link MusicListActivity}.
     */
    public final int type;

    /**
     * The owner of the adapter.
     */
    public final Object source;

    /**
     * Creates a new instance of the adapter.
     * @param owner The fragment or activity holding the categories and pages
     * @param fragmentManager The {@link FragmentManager} to pass to the super class.
     * @param type The type of the adapter.
     */
    public MusicPagerAdapter(Object owner, FragmentManager fragmentManager, int type) {
        super(fragmentManager);
        this.type = type;
        this.source = owner;
    }

    @Override
    public final int getCount() {
        // getCount and getItem read the same list, so the page count always matches the pages.
        switch(type) {
            case 0 : {
                // Casting fails with ClassCastException if type 0 is paired with an owner that is
                // not a MusicHomeFragment.
                return ((MusicHomeFragment) source).fragments.size();
            }
            default: {
                return ((MusicListActivity) source).tabFragments.size();
            }
        }
    }

    @Override
    public final String getPageTitle(int position) {
        switch(type) {
            case 0 : {
                // Titles come from categories while pages come from the fragment list. The owner
                // must keep both lists the same length and order.
                return ((MusicCategory) ((MusicHomeFragment) source).categories.get(position)).title;
            }
            default: {
                return ((MusicCategory) ((MusicListActivity) source).categories.get(position)).title;
            }
        }
    }

    @Override
    public final Fragment getItem(int position) {
        switch (type) {
            case 0:
                return (Fragment) ((MusicHomeFragment) source).fragments.get(position);
            default:
                return (Fragment) ((MusicListActivity) source).tabFragments.get(position);
        }
    }

}
