/*
 * Plays back one audio file on a screen with a progress slider, time labels and a toolbar menu.
 * The item arrives either as a parcelled SourceItem, optionally with a queue index, or as a path
 * shared through the intent. With an index, the view model follows the play queue's live list;
 * otherwise the single item is posted straight into stateData, whose observer drives the view.
 * onPause and onResume pause and resume the player, with a special case when the consent flow ran
 * at launch.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import app.splitter.MessageBuilder;

import app.media2.ImportTracker;
import app.media2.PermissionConfig;
import app.media2.MediaLibrary;
import app.media2.PlayQueueHolder;

import app.core.MathUtils;

import app.chord.view.PermissionHelper;

import app.ui.listener.AudioPreviewClickListener;
import app.ui.listener.AudioPreviewObserver;
import app.ui.listener.ComponentHolder;

import app.dialogs.FileActionDialog;

import app.dispatch.ActionRunnable;

import app.action.SourceAction;

import observer.ListObserver;

import helper.ActivityHelper;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.slider.Slider;

import java.io.File;
import java.util.ArrayList;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.videoview.SimpleAudioPlayView;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.AudioPreviewVM;

public class AudioPreviewActivity extends BaseActivity<AudioPreviewVM> {

    public static final int defaultIndex = 0;
    /**
     * wasPlaying records whether onPause stopped playback. skipPause and resumeFromEdit let the
     * first pause after the consent flow pass untouched and make the next resume reload the item.
     */
    public boolean wasPlaying, skipPause, resumeFromEdit = false;
    public Slider progressSlider;
    public TextView currentTimeView, totalTimeView, titleView;
    public SimpleAudioPlayView audioPlayView;
    public FileActionDialog actionHelper;
    public boolean menuDisabled;
    public boolean hasStarted;
    public SourceItem sourceItem;

    @Override
    public final int getLayoutId() {
        return R.layout.app_play;
    }

    @Override
    public final void initViews() {
        Application application = getApplication();
        ViewModelProvider.AndroidViewModelFactory factory = new ViewModelProvider.AndroidViewModelFactory(application);
        ViewModelStore viewModelStore = getViewModelStore();
        viewModel = (AudioPreviewVM) new ViewModelProvider(viewModelStore, factory).get(AudioPreviewVM.class);
        audioPlayView = findViewById(R.id.play_view);
        progressSlider = findViewById(R.id.progress_slider);
        currentTimeView = findViewById(R.id.current_time);
        totalTimeView = findViewById(R.id.total_time);
        titleView = findViewById(R.id.title);
        AudioPreviewVM vm = viewModel;
        // Without every required permission the screen closes. initViews returns early, but
        // BaseActivity.onCreate still calls initData and initEvents and registers the activity
        // afterwards.
        if (!PermissionHelper.hasAllPermissions(this, PermissionConfig.required())) {finish();return;}
        Intent intent = getIntent();
        // -1 means no queue index was passed; any other value, such as 3, turns on queue mode.
        vm.selectedIndex = intent.getIntExtra("k_index", -1);
        SourceItem item = (SourceItem) intent.getParcelableExtra("k_data");
        boolean hasIndex = false;
        if (item == null) {
            // No item was passed: take the first shared path from the intent.
            ArrayList paths = ActivityHelper.getPaths(this, intent, true);
            String path;
            if (paths.isEmpty()) {
                path = null;
            } else {
                path = (String) paths.get(0);
            }
            if (path == null) {
                finish();
                return;
            }
            // When the consent flow starts, splashShown is set; it later becomes skipPause, so the
            // next onPause leaves playback alone.
            if (SplashActivity.launchConsentFlow(this)) {
                vm.splashShown = true;
            }
            // Records the import with code 1, a fixed label and the path before the item is built.
            ImportTracker.track(1, "\u526a\u5207", path);
            item = new SourceItem();
            item.setPath(path);
            // File.length reads 0 when the file does not exist or cannot be read.
            item.setSize(new File(path).length());
        }
        vm.selectedSource = item;
        if (vm.selectedIndex != -1) {
            hasIndex = true;
        }
        // playing here only reflects queue mode, and it decides below whether the previous and
        // next buttons are wired or hidden.
        vm.playing = hasIndex;
        MediatorLiveData stateData = vm.stateData;
        if (hasIndex) {
            MediaLibrary queue = PlayQueueHolder.queue;
            // An empty queue has nothing to show at the index, so the screen closes.
            if (queue.items.isEmpty()) {
                finish();
                return;
            }
            MutableLiveData liveItems = queue.liveItems;
            // MediatorLiveData rejects adding the same source again with a different observer, so
            // any earlier registration is removed first.
            stateData.removeSource(liveItems);
            stateData.addSource(liveItems, new ListObserver(vm, 9));
        } else {
            // postValue delivers the item later on the main thread; the observer registered below
            // then receives it.
            stateData.postValue(item);
        }
        skipPause = viewModel.splashShown;
        Toolbar toolbar = findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        toolbar.setNavigationOnClickListener(new AudioPreviewClickListener(this, 2));
        if (viewModel.playing) {
            findViewById(R.id.btn_prev_item).setOnClickListener(new AudioPreviewClickListener(this, 0));
            findViewById(R.id.btn_next_item).setOnClickListener(new AudioPreviewClickListener(this, 1));
        } else {
            findViewById(R.id.btn_prev_item).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn_next_item).setVisibility(View.INVISIBLE);
        }
        viewModel.stateData.observe(this, new AudioPreviewObserver(this));
        audioPlayView.setOnProgressChangeListener(new AudioPreviewObserver(this));
        audioPlayView.setOnStateChangedListener(new ComponentHolder(this, 0));
        MessageBuilder.analytics(this, "vremover_play_back");
    }

    @Override
    public final void initData() {

    }

    @Override
    public final void initEvents() {

    }

    @Override
    public final void onBackPressed() {
        // The back press goes to MessageBuilder.showAdThenRun under the same key used for
        // analytics. super.onBackPressed is not called here, so leaving depends on the runnable.
        MessageBuilder.showAdThenRun(this, "vremover_play_back", new ActionRunnable(this, 12));
    }

    @Override
    public final void onDestroy() {
        if (audioPlayView != null) audioPlayView.release();
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // After the skipped pause, the item in stateData is loaded again from its path and
        // duration instead of being resumed.
        if (resumeFromEdit) {
            resumeFromEdit = false;
            if (audioPlayView != null) {
                SourceItem item = (SourceItem) viewModel.stateData.getValue();
                if (item != null) {
                    audioPlayView.load(item.getPath(), item.getDuration());
                }
            }
        } else if (audioPlayView != null && wasPlaying && audioPlayView.pausedByHost) {
            audioPlayView.player.resume();
            audioPlayView.pausedByHost = false;
        }
    }

    @Override
    public final void onPause() {
        // One pause is let through after the consent flow; it only marks the next resume to
        // reload.
        if (skipPause) {
            skipPause = false;
            resumeFromEdit = true;
        } else {
            if (audioPlayView != null) {
                ActivityHelper player = audioPlayView.player;
                wasPlaying = player != null && player.isPlaying();
                if (wasPlaying) {
                    player.pause();
                    audioPlayView.pausedByHost = true;
                    // The audio effect is released and dropped while paused. A failed release is
                    // printed, and the reference is cleared anyway.
                    AudioEffect audioEffect = audioPlayView.audioEffect;
                    if (audioEffect != null) {
                        try {
                            audioEffect.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        audioPlayView.audioEffect = null;
                    }
                }
            } else {
                wasPlaying = false;
            }
        }
        super.onPause();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result from a launched screen is passed on to this screen's caller and
        // closes it; other results leave it open.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from showing at all while menuDisabled is set.
        if (menuDisabled) return false;
        getMenuInflater().inflate(R.menu.play_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // With no sourceItem, every menu selection is consumed and does nothing.
        if (sourceItem == null) return true;
        int id = item.getItemId();
        if (id == R.id.item_share) {
            ActivityHelper.shareFile(this, sourceItem.getPath());
        } else if (id == R.id.item_share_more) {
            ArrayList<String> paths = new ArrayList<>(1);
            paths.add(sourceItem.getPath());
            ActivityHelper.shareFiles(this, paths, "video/*");
        } else if (id == R.id.item_actions) {
            if (actionHelper == null) {
                actionHelper = new FileActionDialog(0);
            }
            actionHelper.showMoreMenu(this, sourceItem);
        } else if (id == R.id.item_info) {
            Dialog dialog = MathUtils.createInfoDialog(this, sourceItem.getPath());
            if (dialog != null) dialog.show();
        } else if (id == R.id.item_edit) {
            SourceAction action = new SourceAction();
            // The edit entry runs SourceAction with action 6 on a one-item list holding the
            // current item.
            action.action = 6;
            ArrayList<SourceItem> items = new ArrayList<>(1);
            items.add(sourceItem);
            action.execute(this, items);
        }
        return true;
    }
}
