/*
 * Builds the import screen from intent extras. "k_data" lists the media kinds to offer, one
 * ViewPager2 tab each; "k_checkable" turns on the multi-select mode kept in the view model; and
 * "k_task_type" is stored as the task mode. TabLayoutMediator links tabs and pages, and view-model
 * status changes are observed. The activity registers itself as picker and download listener, plus
 * an ActivityHolder, in AppContextHolder.stackManager; onDestroy removes all three, and both
 * finish and onDestroy reset that manager. initViews must run before initEvents, which reads
 * viewModel.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import app.adapters.FragmentTab;
import app.adapters.PagerFragmentAdapter;
import app.core.ActivityStackManager;
import app.core.AppContextHolder;
import app.core.MediaSelectListener;
import app.core.MusicDownloadTask;
import app.chord.view.ActivityHolder;
import app.model.DownloadTask;
import helper.ActivityHelper;
import app.listeners.MusicHomeFragment;
import app.media.picker.AudioListFragment;
import app.media.picker.DirectoryPickerFragment;
import app.media.picker.LocalAudioFragment;
import app.media.picker.LocalVideoFragment;
import app.media.picker.TaskTrackListFragment;
import app.splitter.AdManager;
import split.SplitLauncher;
import app.ui.listener.SelectMediaClickListener;
import app.ui.listener.SelectMediaPageListener;
import app.ui.listener.TabTitleConfigurator;
import audio.util.AppUtils;
import app.listeners.CallbackDispatcher;
import audio.util.AppSdkCore;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.SelectMediaVM;

public class SelectMediaActivity extends BaseActivity<SelectMediaVM>
        implements MediaSelectListener, MusicDownloadTask {
    public static final int FIRST_INDEX = 0;

    /**
     * 视频/音频 Tab栏
     */
    public TabLayout tabLayout;

    /**
     * 切换Fragment的ViewPager
     */
    public ViewPager2 viewPager;

    /**
     * 确认按钮
     */
    public Button confirmButton;

    /**
     * 多选模式下占位视图
     */
    public FrameLayout placeholderLayout;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_select_media;
    }

    @Override
    public final void initData() {
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        confirmButton = findViewById(R.id.btn_confirm);
        placeholderLayout = findViewById(R.id.fl_preview_placeholder);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.main_title_import);
        toolbar.setNavigationOnClickListener(new SelectMediaClickListener(this, FIRST_INDEX));
    }

    @Override
    public final void initEvents() {
        Intent intent = getIntent();
        int[] kinds = intent.getIntArrayExtra("k_data");
        // With no kinds there is nothing to show, so the screen closes before any tab or listener
        // is set up, and the return keeps the rest from running.
        if (kinds == null || kinds.length == 0) {
            finish();
            return;
        }
        boolean checkable = intent.getBooleanExtra("k_checkable", false);
        int taskType = intent.getIntExtra("k_task_type", 0);
        viewModel.splitting = checkable;
        ArrayList<FragmentTab> tabs = viewModel.startTabs;
        // Cleared first so a view model that outlives the activity does not keep tabs from an
        // earlier build.
        tabs.clear();
        SplitLauncher taskConfig = viewModel.dialogHelper;
        taskConfig.mode = taskType;
        // One tab per requested media kind
        for (int kind : kinds) {
            FragmentTab tab = new FragmentTab();
            // Kinds 1 to 6 each map to one fragment and title resource; any other value leaves
            // tab.fragment null, and the check below drops that tab.
            if (kind == 1) {
                tab.fragment = new LocalAudioFragment();
                tab.tabId = 2131886485;
            } else if (kind == 2) {
                tab.fragment = new AudioListFragment();
                tab.tabId = 2131886787;
            } else if (kind == 3) {
                tab.fragment = new DirectoryPickerFragment();
                tab.tabId = 2131886135;
            } else if (kind == 4) {
                tab.fragment = new LocalVideoFragment();
                // Task mode 6 opens the video list with k_with_audio set to false; other modes
                // pass no arguments.
                if (taskConfig.mode == 6) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("k_with_audio", false);
                    tab.fragment.setArguments(bundle);
                }
                tab.tabId = 2131886479;
            } else if (kind == 5) {
                tab.fragment = new MusicHomeFragment();
                tab.tabId = 2131886480;
                // Offering kind 5 also initialises the shared stack manager with the application,
                // a token from AdManager and client info read for the app.
                ActivityStackManager stackManager = AppContextHolder.stackManager;
                Application application = viewModel.getApplication();
                stackManager.init(application, AdManager.resolveToken(application),
                        AppUtils.readClientInfo(viewModel.getApplication()));
            } else if (kind == 6) {
                tab.fragment = new TaskTrackListFragment();
                tab.tabId = 2131886483;
            }
            if (tab.fragment != null) {
                tabs.add(tab);
            }
        }
        PagerFragmentAdapter adapter = new PagerFragmentAdapter(this, tabs);
        viewPager.setAdapter(adapter);
        TabTitleConfigurator configurator = new TabTitleConfigurator(FIRST_INDEX, tabs);
        new TabLayoutMediator(tabLayout, viewPager, configurator).attach();
        // The limit equals the tab count, so every page is kept alive once created; three kinds
        // keep all three pages.
        viewPager.setOffscreenPageLimit(tabs.size());

        // 设置滑动监听
        viewPager.registerOnPageChangeCallback(
                new SelectMediaPageListener(this, tabs));

        // Status updates from the view model go to the shared dispatcher under code 20 while this
        // activity is alive.
        viewModel.statusData.observe(this, new CallbackDispatcher(this, 20));

        // The placeholder is kept only when k_checkable was true.
        if (!viewModel.splitting) {
            placeholderLayout.setVisibility(View.GONE);
        }

        confirmButton.setOnClickListener(new SelectMediaClickListener(this, 1));

        // Everything registered here is removed in onDestroy; the holder is kept in a field so
        // that the same instance can be removed.
        ActivityStackManager stackManager = AppContextHolder.stackManager;
        stackManager.pickerListeners.add(this);
        stackManager.downloadListeners.add(this);
        activityHolder = new ActivityHolder(this);
        stackManager.activityHolders.add(activityHolder);
    }

    @Override
    public final void initViews() {
        viewModel = new ViewModelProvider(
                        getViewModelStore(),
                        new ViewModelProvider.AndroidViewModelFactory(getApplication()))
                .get(SelectMediaVM.class);
    }

    @Override
    public final boolean checkPermission() {
        // The size warning is checked before premium status; non-premium users get the paywall
        // tagged online_music, and the check returns false.
        if (SelectMediaVM.showSizeWarning(this)) return false;
        if (AppSdkCore.isPremium()) return true;
        ActivityHelper.showPaywall(getApplication(), "online_music");
        return false;
    }

    @Override
    public final void finish() {
        // Resets the shared manager as soon as the screen is asked to close, before onDestroy
        // runs.
        AppContextHolder.stackManager.reset();
        super.finish();
    }

    @Override
    public final boolean onMediaSelected(DownloadTask task) {
        // Only premium users can pick a downloaded track: its path, total size and duration become
        // a SourceItem handed to the view model, and true is returned; otherwise the paywall opens
        // and false is returned.
        if (AppSdkCore.isPremium()) {
            SourceItem sourceItem = new SourceItem();
            sourceItem.setPath(task.path);
            sourceItem.setSize(task.totalSize);
            sourceItem.setDuration(task.duration);
            viewModel.selectItem(this, sourceItem);
            return true;
        }
        ActivityHelper.showPaywall(getApplication(), "online_music");
        return false;
    }

    @Override
    public final void onDestroy() {
        // Resets the shared manager again, then removes exactly what initEvents added; if
        // initEvents returned early, activityHolder is still null.
        ActivityStackManager stackManager = AppContextHolder.stackManager;
        stackManager.reset();
        super.onDestroy();

        stackManager.pickerListeners.remove(this);
        stackManager.downloadListeners.remove(this);
        ActivityHolder holder = this.activityHolder;
        stackManager.activityHolders.remove(holder);
    }

    /**
     * Created in initEvents and kept so onDestroy removes the same holder it added.
     */
    public ActivityHolder activityHolder;
}
