/*
 * Builds the music home screen: a sideways two-row grid of labels from AlbumRepository and a
 * tabbed pager of categories from CategoryRepository. onCreateView attaches this fragment to both
 * repositories, requests labels from a URL built from the app's base URL, app id and language, and
 * then asks for categories. onRefresh rebuilds the tabs with a fixed "download" page first,
 * followed by one MusicListFragment per loaded category. The categories and fragments lists are
 * kept parallel by index, and MusicPagerAdapter reads both. Hiding this fragment is passed on to
 * every page.
 */
package app.listeners;

import app.cache.AlbumRepository;
import app.cache.CachedRequest;
import app.cache.CategoryRepository;
import app.cache.RefreshListener;
import app.core.ActivityStackManager;
import app.core.AppContextHolder;
import app.model.MusicCategory;
import app.model.MusicLabel;
import app.music.LabelAdapter;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dorvirix.musiclib.R;
import com.dorvirix.musiclib.view.ScrollIndicatorsView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class MusicHomeFragment extends BaseMusicFragment implements RefreshListener {

    public RecyclerView labelList;

    public ScrollIndicatorsView scrollIndicators;

    public TabLayout tabs;

    public ViewPager viewPager;

    public View loadingGroup;

    public AlbumRepository labelStore;

    public CategoryRepository musicRepository;

    /**
     * One shared label with name "all" and id -1, handed to every category page built in
     * onRefresh.
     */
    public MusicLabel allLabel;

    /**
     * Parallel to fragments: entry i gives the tab title of page i, which MusicPagerAdapter type 0
     * reads through getPageTitle.
     */
    public ArrayList categories;

    public LabelAdapter labelAdapter;

    public ArrayList fragments;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_music_home, container, false);

        labelList = (RecyclerView) view.findViewById(R.id.labelGroup);
        scrollIndicators = (ScrollIndicatorsView) view.findViewById(R.id.scrollIndicatorsView);
        tabs = (TabLayout) view.findViewById(R.id.music_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        loadingGroup = view.findViewById(R.id.loadingGroup);

        labelStore = AlbumRepository.INSTANCE;
        musicRepository = CategoryRepository.INSTANCE;

        // These must exist before onRefresh runs, since it clears and refills the two lists and
        // passes allLabel to each page.
        allLabel = new MusicLabel(null, "all", -1);
        categories = new ArrayList<>();
        fragments = new ArrayList<>();

        /** attach listeners **/
        labelStore.view = this;
        // The album repository holds a single view slot, while the category repository keeps a
        // list of listeners; onDestroyView clears both.
        musicRepository.listeners.add(this);

        labelList.getContext();
        // A span count of 2 with orientation 0 (horizontal) lays the labels out in two rows that
        // scroll sideways.
        final LinearLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setOrientation(0);

        labelList.setLayoutManager(layoutManager);

        final RecyclerView rv = labelList;
        final FragmentActivity activity = getActivity();

        final ArrayList albums = labelStore.albums;

        LabelAdapter adapter = new LabelAdapter();
        // The adapter is given the repository's own albums list rather than a copy, so it sees
        // later changes to that list.
        adapter.items = albums;

        adapter.activity = activity;
        adapter.inflater = LayoutInflater.from(activity);

        /** each label takes a third of the screen width **/
        final WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics;

        // Without a window service, the resource display metrics are used instead.
        if (wm == null) {
            displayMetrics = activity.getResources().getDisplayMetrics();
        } else {
            displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displayMetrics);
        }

        if (displayMetrics != null) {
            // Integer division: a screen 1080 px wide gives each label 360 px, and a 1081 px
            // screen also gives 360.
            adapter.itemWidth = displayMetrics.widthPixels / 3;
        }

        labelAdapter = adapter;
        rv.setAdapter(adapter);

        scrollIndicators.setupWithRecyclerView(labelList);

        /** request the labels **/
        CachedRequest storeStart = labelStore;

        // The label request is sent with no parameters.
        TreeMap params = new TreeMap<>();

        final ActivityStackManager mainApp = AppContextHolder.stackManager;

        // The result has the form baseUrl + "/v1.0/music/labels/" + appId + "/" + language, ending
        // for example in "/en".
        final StringBuilder endUrl = new StringBuilder();
        endUrl.append(mainApp.baseUrl);
        endUrl.append("/v1.0/music/labels/");
        endUrl.append(mainApp.appId);
        endUrl.append("/");

        final Locale locale = mainApp.locale;

        final String language;
        // A missing locale falls back to "en"; otherwise the two-letter language code, such as
        // "fr", is used.
        if (locale == null) {
            language = "en";
        } else {
            language = locale.getLanguage();
        }

        endUrl.append(language);

        storeStart.request(endUrl.toString(), params);

        /** run category requests **/
        musicRepository.loadCategories();

        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Detaches from both repositories so neither keeps a reference to this fragment after its
        // view is gone.
        labelStore.view = null;
        musicRepository.listeners.remove(this);
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        // The list is null until onCreateView has run.
        if (this.fragments == null) {
            return;
        } else {
            Iterator itr2 = this.fragments.iterator();

            while(itr2.hasNext()) {
                Fragment fragment = (Fragment) itr2.next();

                if (fragment != null) {
                    // Each page built in onRefresh pauses its own player when it is hidden, so
                    // hiding the home screen stops playback on every page.
                    fragment.onHiddenChanged(hidden);
                }
            }

        }
    }

    @Override
    public final void onRefresh() {

        /** refresh categories **/
        tabs.removeAllTabs();

        categories.clear();
        fragments.clear();

        /** download category **/
        categories.add(new MusicCategory("download", getString(R.string.downloaded), 0));
        // The "download" page always sits at index 0, matching the category added just above.
        fragments.add(new MusicFeedFragment());

        /** get categories **/
        ArrayList loaded = musicRepository.categories;

        /** add all categories **/
        categories.addAll(loaded);

        /** list fragments **/
        Iterator itr2 = loaded.iterator();

        while(itr2.hasNext()) {
            MusicCategory category = (MusicCategory) itr2.next();
            // Each page gets allLabel, its category and true for the home_page argument, in the
            // same order as the categories added above.
            fragments.add(MusicListFragment.newInstance(allLabel, category, true));
        }

        // Type 0 makes the adapter read this fragment's lists. The child fragment manager is used
        // because the pages are nested inside this fragment.
        MusicPagerAdapter pagerAdapter = new MusicPagerAdapter(
                this,
                getChildFragmentManager(),
                0
                );

        /** categories adapter **/
        viewPager.setAdapter(pagerAdapter);

        // Creates one tab per page, titled by the adapter's getPageTitle.
        tabs.setupWithViewPager(viewPager);

        /** open the first loaded category **/
        final List shown = MusicHomeFragment.this.categories;

        // Example: with two loaded categories the size is 3, so index 1, the first loaded
        // category, is selected. With none loaded, only the "download" page exists and it stays
        // selected.
        if (shown.size() > 1) {
            MusicHomeFragment.this.viewPager.setCurrentItem(1);
        }

    }

}
