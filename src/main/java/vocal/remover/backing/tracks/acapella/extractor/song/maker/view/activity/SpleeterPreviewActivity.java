/*
 * Previews the separated tracks of one source audio file and lets the user pick an output format,
 * a playback speed and a loop window before handing an export job to the shared SplitSession
 * worker. initEvents reads the source and task type from the intent, builds a TaskTrack list, and
 * wires the track list, seek slider and PlaybackController. The speed and range dialogs are built
 * on first open and reused, and each open copies the player's current speed or window into the
 * saved fields. Export reads the view model's currentData as a suffix and passes it, with every
 * queued track and the player's window and speed, to the worker, then finishes. onStop pauses the
 * player and onDestroy releases it.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import callbacks.ActivityResultHandler;
import app.common.SessionState;

import util.TimeFormat;

import app.task2.ExportRunnable;
import app.task2.SplitSession;
import app.task2.TaskHolder;

import app.ui.listener.ActionClickListener;
import app.ui.listener.DialogClickListener;
import app.ui.listener.DialogDismissListener;
import app.ui.listener.MenuRunnable;
import app.ui.listener.MultiSliderChangeListener;
import app.ui.listener.PlayerStateListener;
import app.ui.listener.PreviewListener;
import app.ui.listener.SeekStartListener;
import app.ui.listener.VolumeSliderListener;

import app.audioplayer.PlaybackControl;

import app.adapters.ListItemCallback;
import app.adapters.TrackAdapter;

import audio.util.AppSdkCore;
import audio.util.AppUtils;

import app.media2.Analytics;
import app.media2.AppInfo;

import app.push2.PushHolder;

import app.player.listener.ViewClickListener;

import chooser.ChooserDialog;

import helper.ActivityHelper;

import app.download2.AppExecutors;
import app.download2.FileUtils;

import app.pitch.ProgressTicker;

import playback.PlaybackController;

import media.player.PlaybackLifecycle;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.Toolbar;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.slider.Slider;

import dialog.ActivityDialogBuilder;
import dialog.AppDialog;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.SuTimePickerWithTimeline;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.SpleeterPreviewVM;

public class SpleeterPreviewActivity extends BaseActivity<SpleeterPreviewVM> implements View.OnClickListener, ListItemCallback {
    public static final int NO_VALUE = 0;
    // True while the user drags the seek bar, so playback progress leaves it alone.
    public boolean isSelectionActive;

    /**
     * Starts false in initEvents and is flipped to true by the first onItemsBound call, so later
     * adapter notifications return early.
     */
    public AtomicBoolean stopRequested;
    public PlaybackController player;
    public RecyclerView trackList;
    public TrackAdapter trackAdapter;
    public View doneView, volumeResetView, rangeResetView, saveButton, bottomBarView;
    public Slider seekSlider;
    public Slider volumeSlider;
    public SuTimePickerWithTimeline timePicker;
    public ImageView playButton, volumeIcon, rangeIcon, formatIcon;
    public TextView formatText, durationText, currentTimeText, totalTimeText;
    public AppDialog volumeDialog, timeRangeDialog;
    /**
     * Snapshots taken when the speed dialog (savedRate) or the range dialog (savedStart, savedEnd)
     * opens, copied from player.speed, windowStart and windowEnd.
     */
    public float savedRate;
    public long savedStart, savedEnd;
    /**
     * Index into both formatNames and formatIcons, which are parallel arrays, so the two must keep
     * the same length and order.
     */
    public int selectedFormatIndex;
    public String selectedExtension;
    /**
     * Read from the "k_save_track" preference each time the save sheet opens and later passed to
     * the export job as shouldSave.
     */
    public boolean saveTrack;
    public boolean wasPlaying;

    /**
     * Source duration in the same units as the player's window, since export divides both by 1000;
     * initEvents finishes the screen when it is zero or negative.
     */
    public long duration;

    public final String[] formatNames = {"mp3", "wav", "aac", "flac"};
    public final int[] formatIcons = {R.drawable.ic_extension_mp3, R.drawable.ic_extension_wave, R.drawable.ic_extension_aac, R.drawable.ic_extension_flac};
    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity reaches the started state.
     */
    public final ActivityResultLauncher resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PreviewListener(this, 0));

    @Override
    public final int getLayoutId() {
        return R.layout.activity_spleeter_preview;
    }

    @Override
    public final void initViews() {
        seekSlider = findViewById(R.id.seekBar);
        saveButton = findViewById(R.id.saveButton);
        formatIcon = findViewById(R.id.lastFormatIcon);
        formatText = findViewById(R.id.lastFormatText);
        durationText = findViewById(R.id.textPlayingDuration);
        currentTimeText = findViewById(R.id.tv_number);
        totalTimeText = findViewById(R.id.totalMediaDuration);
        trackList = findViewById(R.id.recyclerView);
        playButton = findViewById(R.id.playOrPauseButton);
        doneView = findViewById(R.id.doneBtn);
        bottomBarView = findViewById(R.id.lastFormatLayout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new ViewClickListener(this, 5));
        playButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        doneView.setOnClickListener(this);

        findViewById(R.id.timeIcon).setOnClickListener(this);
        findViewById(R.id.layoutTimeText).setOnClickListener(this);
        findViewById(R.id.volumeIcon).setOnClickListener(this);

        saveButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void initData() {
        Application application = getApplication();
        ViewModelProvider.AndroidViewModelFactory factory = new ViewModelProvider.AndroidViewModelFactory(application);
        ViewModelStore viewModelStore = getViewModelStore();
        // Taken from the activity's own ViewModelStore, so the same SpleeterPreviewVM instance is
        // returned across configuration changes.
        this.viewModel = new ViewModelProvider(viewModelStore, factory).get(SpleeterPreviewVM.class);
    }

    @Override
    public final void initEvents() {
        SpleeterPreviewVM vm = viewModel;
        Intent intent = getIntent();
        vm.currentSource = intent.getParcelableExtra("k_data");
        // With no "k_data" extra the screen closes, and the return keeps the rest of setup from
        // running against a null source.
        if (vm.currentSource == null) {
            finish();
            return;
        }

        // Defaults to 3 when the extra is absent; the value picks the track types and is later
        // passed to the export job as its index.
        vm.currentIndex = intent.getIntExtra("k_task_type", 3);
        final int[] tracks = AppSdkCore.tracksForTask(vm.currentIndex);
        vm.resultList = new ArrayList<>(tracks.length);
        // Creates one TaskTrack per type, each starting at progress 1f; for example, two types
        // from tracksForTask give two tracks with progress 1f.
        for (int i : tracks) {
            TaskTrack track = new TaskTrack();
            track.progress = 1f;
            track.type = i;
            vm.resultList.add(track);
        }
        // The queue receives the same TaskTrack objects as resultList, so a progress change made
        // through either list is what export later reads.
        vm.queue.addAll(vm.resultList);


        AppExecutors.MainThreadExecutor.execute(new ProgressTicker(vm, 9));

        final ArrayList<TaskTrack> items = viewModel.resultList;

        trackList.setLayoutManager(new LinearLayoutManager(this));
        trackAdapter = new TrackAdapter();
        trackAdapter.filter = new PreviewListener(this, 1);
        trackList.setAdapter(trackAdapter);
        trackAdapter.setItems(items);
        trackAdapter.itemListener = new PreviewListener(this, 2);


        player = new PlaybackController();
        duration = viewModel.currentSource.getDuration();
        // Checked before the slider range is set, because a 0..0 range is not a valid Slider
        // range.
        if (duration <= 0L) {
            finish();
            return;
        }

        viewModel.currentData.observe(this, new PreviewListener(this, 3));

        seekSlider.addOnChangeListener(new MultiSliderChangeListener(this, 3));
        seekSlider.setValueFrom(0f);
        // The slider's maximum is the duration itself, so slider values are in the same units as
        // duration and the player window.
        seekSlider.setValueTo((float) duration);
        seekSlider.setValue(0f);

        currentTimeText.setText(TimeFormat.formatTime(0L));
        totalTimeText.setText(TimeFormat.formatTime(duration));

        player.listener = new PreviewListener(this, 4);
        player.playbackListener = new PlayerStateListener(this);

        seekSlider.addOnSliderTouchListener(new SeekStartListener(this));

        // Preselect the source's own format when it is one of the export formats.
        selectedFormatIndex = 0;
        // Example: a path ending in ".wav" yields "wav", which matches index 1 and shows the wave
        // icon; an unmatched extension such as "ogg" leaves index 0, so mp3 is used.
        final String extAfterDot = FileUtils.getExtensionAfterDot(viewModel.currentSource.getPath());
        for (int i = 0; i < formatNames.length; i++) {
            if (formatNames[i].equals(extAfterDot)) {
                selectedFormatIndex = i;
                break;
            }
        }
        selectedFormatIndex = selectedFormatIndex;
        selectedExtension = formatNames[selectedFormatIndex];
        formatText.setText(selectedExtension);
        formatIcon.setImageResource(formatIcons[selectedFormatIndex]);
        // Created before the adapter gets this activity as pendingCallback, since onItemsBound
        // reads it on its first call.
        stopRequested = new AtomicBoolean(false);
        trackAdapter.pendingCallback = this;
    }

    /**
     * Does nothing when currentData holds a null or empty suffix or when the queue is empty;
     * otherwise it schedules the export and closes the screen.
     */
    public final void exportAndFinish() {
        final String suffix = (String) viewModel.currentData.getValue();
        if (TextUtils.isEmpty(suffix)) return;
        ArrayList<TaskTrack> selectedTracks = viewModel.queue;

        if (!selectedTracks.isEmpty()) {
            ArrayList<Float> progresses = new ArrayList<>();
            ArrayList<Integer> types = new ArrayList<>();
            for (final TaskTrack track : selectedTracks) {
                progresses.add(track.progress);
                types.add(track.type);
            }
            final String sourcePath = viewModel.currentSource.getPath();
            String outputPath;
            // With no extension chosen, the output path comes from the source path alone;
            // otherwise the source's base name is combined with the chosen extension, so
            // "song.wav" with "mp3" passes "song" and ".mp3".
            if (selectedExtension == null) {
                outputPath = AppInfo.uniqueExportPath(sourcePath);
            } else {
                outputPath = AppInfo.uniqueFilePath(FileUtils.getFileNameWithoutExtension(sourcePath), '.' + selectedExtension, true);
            }
            SplitSession worker = TaskHolder.instance;
            final int index = viewModel.currentIndex;
            final boolean shouldSave = saveTrack;
            // Window bounds and duration are divided by 1000 as floats; for example, a windowStart
            // of 2500 gives 2.5.
            final float ratioA = player.windowStart / 1000f;
            final float ratioB = player.windowEnd / 1000f;
            final float speed = player.speed;
            float total = duration / 1000f;
            // start is called before runWhenStorageFree queues the ExportRunnable, so the worker
            // is set up for this source and output before the job is queued.
            worker.start(1, sourcePath, outputPath);
            worker.runWhenStorageFree(new ExportRunnable(worker, sourcePath, suffix, outputPath, index, shouldSave, progresses, types, ratioA, ratioB, speed, total));
            ActivityHelper.recordExport(this);
            // Finishes right after scheduling; the job lives on the shared worker, not on this
            // activity.
            finish();
        }
    }

    public final void exportWithPermissionCheck() {
        // Non-premium users may see an interstitial first; in that case this method returns, and
        // MenuRunnable variant 1 is handed to the ad call instead of exporting here.
        if (!AppSdkCore.isPremium()) {
            SessionState tracker = Analytics.tracker;
            if (tracker.canShowInterstitial("k_last_sp_t", "k_last_sp_ert")) {
                tracker.showInterstitial(this, new MenuRunnable(this, 1), R.string.ad_id_interstitial_splitter, "splitter");
                return;
            }
        }
        exportAndFinish();
    }

    @Override
    public final void onItemsBound() {
        // Only react to the first notification.
        if (stopRequested.get()) return;
        // Sets the flag, then posts the work to trackList so it runs after the current layout
        // pass, and detaches this callback so the adapter stops calling it.
        stopRequested.set(true);
        trackList.post(new MenuRunnable(this, 0));
        trackAdapter.pendingCallback = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.saveButton) {
            BottomSheetDialog sheetDialog = new BottomSheetDialog(this);
            SharedPreferences prefs = AppUtils.getPrefs();
            // A null preferences object is treated the same as a stored false, so the editor radio
            // is checked.
            saveTrack = prefs != null && prefs.getBoolean("k_save_track", false);
            View sheetView = LayoutInflater.from(this).inflate(R.layout.sheet_export_confirm, null);
            final RadioGroup radioGroup = sheetView.findViewById(R.id.exportRadioGroup);
            radioGroup.check(saveTrack ? R.id.saveDirectExportRadio : R.id.openEditorExportRadio);
            sheetView.findViewById(R.id.tvExport).setOnClickListener(new ActionClickListener(this, 1, sheetDialog, radioGroup));
            sheetDialog.setContentView(sheetView);
            sheetDialog.show();
        } else if (id == R.id.layoutTimeText) {
            // The chooser opens on the currently selected format index.
            ChooserDialog dialog = new ChooserDialog(this, new PushHolder(getString(R.string.dialog_format_title), formatNames, selectedFormatIndex), getString(R.string.dialog_format_title));
            dialog.listener = new PreviewListener(this, 6);
            Dialog chooser = dialog.dialog;
            // Shows the dialog only when it exists and is not already visible, so a repeated tap
            // does not show it twice.
            if (chooser != null && !chooser.isShowing()) {
                chooser.show();
            }
        } else if (id == R.id.volumeIcon) {
            // Opens the speed dialog; the current player speed is saved first so the dialog starts
            // from it.
            savedRate = player.speed;
            // Built only once; later opens reuse it and just refresh the slider value and the play
            // icon.
            if (volumeDialog == null) {
                View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_editor_speed, null);
                // The dialog's button shares the playOrPauseButton id and uses this listener, so
                // its taps go through the play/pause branch of this method.
                volumeIcon = dialogView.findViewById(R.id.playOrPauseButton);
                volumeResetView = dialogView.findViewById(R.id.lastFormatLayout);
                volumeIcon.setOnClickListener(this);
                volumeSlider = dialogView.findViewById(R.id.seekBar);
                volumeSlider.setLabelFormatter(new ActivityResultHandler(10));
                volumeSlider.addOnSliderTouchListener(new VolumeSliderListener(this));
                volumeDialog = new ActivityDialogBuilder(this)
                        .setTitle(R.string.speed)
                        .setView(dialogView)
                        .setPositiveButton(R.string.ok, null)
                        .setNegativeButton(R.string.cancel, new DialogClickListener(this, 4))
                        .create();
            }
            if (volumeSlider != null) {
                volumeSlider.setValue(savedRate);
            }
            if (volumeIcon != null) {
                // The icon shows the play state at the time the dialog opens.
                if (player.isPlaying()) {
                    volumeIcon.setImageResource(R.drawable.ic_editor_pause);
                } else {
                    volumeIcon.setImageResource(R.drawable.ic_editor_play);
                }
            }
            volumeDialog.show();
        } else if (id == R.id.timeIcon) {
            savedStart = player.windowStart;
            savedEnd = player.windowEnd;
            if (timeRangeDialog == null) {
                View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_editor_range, null);
                timePicker = dialogView.findViewById(R.id.picker);
                rangeIcon = dialogView.findViewById(R.id.playOrPauseButton);
                rangeResetView = dialogView.findViewById(R.id.lastFormatLayout);
                rangeIcon.setOnClickListener(this);
                timePicker.setVisibility(View.VISIBLE);
                timePicker.setOnSeekChangeListener(new PreviewListener(this, 7));
                timePicker.setPickerTimeListener(new PreviewListener(this, 9));
                timeRangeDialog = new ActivityDialogBuilder(this)
                        .setTitle(R.string.loop_segment)
                        .setView(dialogView)
                        .setPositiveButton(R.string.ok, null)
                        .setNegativeButton(R.string.cancel, new DialogClickListener(this, 0))
                        .setOnDismissListener(new DialogDismissListener(this, 0))
                        .create();
            }

            if (timePicker != null) {
                float rate = player.speed;
                // The picker gets times divided by the speed; for example, at speed 2 a window of
                // 10000 to 20000 and a duration of 60000 become 5000, 10000 and 30000.
                timePicker.setData((long) (savedStart / rate), (long) (savedEnd / rate), (long) (duration / rate));
                timePicker.setVisibility(View.VISIBLE);
            }
            if (rangeIcon != null) {
                if (player.isPlaying()) {
                    rangeIcon.setImageResource(R.drawable.ic_editor_pause);
                } else {
                    rangeIcon.setImageResource(R.drawable.ic_editor_play);
                }
            }
            timeRangeDialog.show();
        } else if (id == R.id.playOrPauseButton) {
            // Pausing goes through pausePlayback, while resuming is done inline and does nothing
            // when the controller has no media player.
            if (player.isPlaying()) {
                player.pausePlayback();
            } else {
                PlaybackController instance = player;
                PlaybackControl mediaPlayer = instance.player;
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                    Handler handler = instance.handler;
                    ProgressTicker runnable = instance.progressTask;
                    // Removing the progress task before posting keeps only one copy queued on the
                    // handler, so repeated taps do not speed up the ticking.
                    handler.removeCallbacks(runnable);
                    handler.post(runnable);
                    PlaybackLifecycle lifecycle = instance.playbackListener;
                    if (lifecycle != null) {
                        lifecycle.onStart();
                    }
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        // player stays null when initEvents ended before creating it, hence the check.
        PlaybackController instance = player;
        if (instance != null) {
            PlaybackControl mediaPlayer = instance.player;
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            // The pending progress task is removed and both listeners are cleared so no callback
            // reaches the destroyed activity.
            instance.handler.removeCallbacks(instance.progressTask);
            instance.playbackListener = null;
            instance.listener = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onStop() {
        super.onStop();
        PlaybackController instance = player;
        // Pauses when the screen leaves the foreground; player is null if setup ended early.
        if (instance != null) {
            instance.pausePlayback();
        }
    }
}
