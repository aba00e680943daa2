/*
 * Home screen with a tab strip over a ViewPager2. initViews finds the views and sets the two
 * button listeners. observeViewModel then fills the pager from the view model's sections list and
 * links each tab to its page. The sections come from the fragment's own HomeFragmentVM.
 */
package app.media.picker;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

import app.adapters.ClickHandler;
import app.adapters.PagerFragmentAdapter;
import app.ui.listener.TabTitleConfigurator;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.HomeFragmentVM;

public class HomeFragment extends ViewModelFragment<HomeFragmentVM> {
    public TabLayout tabLayout;
    public ViewPager2 viewPager;

    @Override
    public final void observeViewModel() {
        // This relies on initViews having run first, and ViewModelFragment.onCreateView calls
        // initViews before observeViewModel.
        ArrayList arrayList = ((HomeFragmentVM) this.viewModel).sections;
        PagerFragmentAdapter pagerFragmentAdapter = new PagerFragmentAdapter(this, arrayList);
        this.viewPager.setAdapter(pagerFragmentAdapter);
        // The mediator gets the same list as the pager adapter, so each tab's title matches its
        // page. attach must come after setAdapter, because the mediator requires the ViewPager2 to
        // already have an adapter.
        new TabLayoutMediator(this.tabLayout, this.viewPager, new TabTitleConfigurator(1, arrayList)).attach();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public final void initViews(View view, Bundle bundle) {
        this.tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        this.viewPager = (ViewPager2) view.findViewById(R.id.viewPager);
        view.findViewById(R.id.btn_add_file).setOnClickListener(new ClickHandler(4, this, view));
        view.findViewById(R.id.my_audio_btn).setOnClickListener(new ClickAction(1));
    }

    @Override
    public final void initViewModel() {
        this.viewModel = (HomeFragmentVM) new ViewModelProvider(getViewModelStore(), new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(HomeFragmentVM.class);
    }
}
