/*
 * Shows one label's music as tabs, with one MusicListFragment per category. onCreate reads the
 * label from the intent, registers with the shared CategoryRepository and asks it to load.
 * onRefresh then rebuilds the categories, fragments and tabs from the repository, and onDestroy
 * unregisters.
 */
package com.dorvirix.musiclib.ui;

import ui.ActionClickListener;

import app.cache.CategoryRepository;
import app.cache.RefreshListener;
import app.listeners.MusicListFragment;
import app.listeners.MusicPagerAdapter;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dorvirix.musiclib.R;

import java.util.ArrayList;

import app.model.MusicCategory;
import app.model.MusicLabel;

public class MusicListActivity extends BaseActivity implements RefreshListener{

    public static final int DEFAULT_TAB = 0;
    public TabLayout tabLayout;
    public ViewPager viewPager;

    public ArrayList categories;
    public ArrayList tabFragments;

    public MusicLabel label;
    public CategoryRepository manager;

    /**
     * Everything is cleared first so repeated refreshes do not duplicate tabs. The pager adapter
     * and tab link are set only when at least one category exists.
     */
    @Override public final void onRefresh() {
        tabLayout.removeAllTabs();
        categories.clear();
        tabFragments.clear();
        categories.addAll(manager.categories);
        for (MusicCategory one : (ArrayList<MusicCategory>) categories) {
            tabFragments.add(MusicListFragment.newInstance(label, one, false));
        }
        if (!tabFragments.isEmpty()) {
            viewPager.setAdapter(new MusicPagerAdapter(this, getSupportFragmentManager(), 1));
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_music_list);
        tabLayout = findViewById(R.id.music_tabs);
        viewPager = findViewById(R.id.viewPager);

        label = getIntent().getParcelableExtra("music_label");

        // Without a label the activity finishes before manager is set, which is why onDestroy
        // checks manager for null.
        if (null == label) {
            finish();
            return;
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(label.title);
        toolbar.setNavigationOnClickListener(new ActionClickListener(this, 0x1));

        // The lists are created before registering, since onRefresh uses them as soon as the
        // repository calls back.
        categories = new ArrayList();
        tabFragments = new ArrayList();

        manager = CategoryRepository.INSTANCE;
        manager.listeners.add(this);
        manager.loadCategories();
    }

    @Override
    public final void onDestroy() {
        CategoryRepository manager = this.manager;
        if (null != manager) {
            manager.listeners.remove(this);
        }
        super.onDestroy();
    }
}
