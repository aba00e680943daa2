/*
 * Sets up an audio-track editing screen from a list of source files passed in the launching
 * Intent: each file becomes a TaskTrack shown in a RecyclerView and played back in sync through a
 * PlaybackController wrapping a MultiTrackPlayer that holds one MediaPlayer per path. A seek
 * slider and time labels span the first track's duration, and dialogs change the output format,
 * the playback speed and the trim window kept on the controller. Saving gathers the paths,
 * per-track progress, speed and window and queues a SplitRunnable on the shared TaskHolder
 * session. initEvents reads the views bound in initData and the view model created in initViews,
 * so it must run after both; onStop pauses playback and onDestroy releases the player.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import callbacks.ActivityResultHandler;

import util.TimeFormat;

import app.media2.AppInfo;
import app.media2.PositionListener;

import app.task2.SplitRunnable;
import app.task2.SplitSession;
import app.task2.TaskHolder;

import app.ui.listener.MultiSliderChangeListener;
import app.ui.listener.PlaybackIconListener;
import app.ui.listener.SeekTouchListener;
import app.ui.listener.SpeedTouchListener;
import app.ui.listener.TaskTracksCallbacks;
import app.ui.listener.TaskTracksDialogClick;

import app.audioplayer.PlaybackControl;

import app.adapters.TrackAdapter;

import app.player.listener.ViewClickListener;

import app.download2.FileUtils;

import app.ads2.HashCombiner;

import app.pitch.ProgressTicker;

import app.push2.PushHolder;

import media.player.PlaybackLifecycle;

import playback.MultiTrackPlayer;
import playback.PlaybackController;
import playback.PreparedHandler;
import playback.TrackPlayer;

import helper.ActivityHelper;

import dialog.ActivityDialogBuilder;
import dialog.AppDialog;

import chooser.ChooserDialog;

import app.callbacks.DismissListener;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.slider.Slider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.SuTimePickerWithTimeline;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.EditTrackVM;

/**
 * Activity for editing audio tracks
 * - Track playback control
 * - Audio trimming
 * - Speed adjustment
 * - Format selection & save
 */
public class TaskTracksActivity extends BaseActivity<EditTrackVM> implements View.OnClickListener {

    /**
     * formatNames and formatIcons are parallel arrays indexed by selectedFormatIndex, so both must
     * keep the same length and order.
     */
    public final String[] formatNames = {"mp3", "wav", "aac", "flac"};
    public final int[] formatIcons = {R.drawable.ic_mp3, R.drawable.ic_wav, R.drawable.ic_aac, R.drawable.ic_flag};
    public static final int ORIGIN = 0;
    public TextView currentTimeText, totalTimeText, formatText, subtitleText;
    public Slider seekSlider;
    public ImageView formatIcon, playButton;
    public RecyclerView trackList;
    public SuTimePickerWithTimeline trimPicker;
    public AppDialog trimDialog, speedDialog;
    /**
     * Times are in milliseconds: totalDuration is the first track's duration, and trimStart and
     * trimEnd copy the controller's window each time the trim dialog opens.
     */
    public long totalDuration, trimStart, trimEnd;
    public Slider speedDialogSlider;
    public ImageView trimDialogPlayIcon, speedDialogPlayIcon;
    public PlaybackController player;
    /**
     * Holds the controller speed captured when the speed dialog opens.
     */
    public float savedSpeed;
    public String selectedFormat;
    public int selectedFormatIndex;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public final void initEvents() {
        EditTrackVM vm = viewModel;
        Intent intent = getIntent();

        // trackName supplies both the extension used to preselect a format and the base of the
        // output file name on save.
        vm.trackName = intent.getStringExtra("k_path");
        List<SourceItem> infos = intent.getParcelableArrayListExtra("k_data");
        // A missing data list ends the activity at once, before any views or players are set up.
        if (infos == null) {
            finish();
            return;
        }

        vm.tracks = new ArrayList<>(infos.size());
        // Types are read in step with infos, so this list must exist and hold at least as many
        // entries as infos, or the loop throws.
        final ArrayList<Integer> taskTypes = intent.getIntegerArrayListExtra("k_task_type");
        int typeIndex = 0;
        for (SourceItem item : infos) {
            final TaskTrack track = new TaskTrack();
            track.setPath(item.getPath());
            track.setDuration(item.getDuration());
            track.setSize(item.getSize());
            // Every track starts at progress 1f; these values go to SplitRunnable on save.
            track.progress = 1f;
            track.type = taskTypes.get(typeIndex++);
            vm.tracks.add(track);
        }
        // trackList receives the same TaskTrack objects as tracks, and the save branch reads
        // trackList.
        vm.trackList.addAll(vm.tracks);

        final ArrayList<TaskTrack> reference = vm.tracks;
        this.trackList.setLayoutManager(new LinearLayoutManager(this));
        final TrackAdapter a = new TrackAdapter();
        a.filter = new TaskTracksCallbacks(this, 0);
        this.trackList.setAdapter(a);

        a.setItems(reference);

        a.itemListener = new PositionListener(1, this, a);
        this.player = new PlaybackController();
        // Paths keep the adapter's order, so player track i matches list row i.
        final ArrayList<String> paths = new ArrayList<>(reference.size());
        for (TaskTrack track : reference) {
            paths.add(track.getPath());
        }

        // The first track's duration drives the slider range and the playback window; an empty
        // list makes get(0) throw.
        final long duration = reference.get(0).getDuration();
        this.totalDuration = duration;
        PlaybackController multiplexer = this.player;
        PlaybackControl player = multiplexer.player;
        // Any player already held is released before a new MultiTrackPlayer replaces it.
        if (player != null) player.release();
        MultiTrackPlayer p = new MultiTrackPlayer();
        multiplexer.player = p;
        // Per-track players are built only when the new player has none and there is at least one
        // path.
        if (p.tracks == null && !paths.isEmpty()) {
            p.tracks = new ArrayList<>(paths.size());
            for (String path : paths) {
                TrackPlayer track = new TrackPlayer(path, p);
                p.tracks.add(track);
                final MediaPlayer mediaPlayer = track.player;
                // Returning true marks each MediaPlayer error as handled, so MediaPlayer does not
                // go on to call its completion listener.
                mediaPlayer.setOnErrorListener((mp, what, extra) -> true);
                mediaPlayer.setOnPreparedListener(new PreparedHandler(p, track));
                // Only non-empty paths that pass HashCombiner.isValidPath get a data source; other
                // tracks stay in the list unprepared.
                if (!TextUtils.isEmpty(path) && HashCombiner.isValidPath(path)) {
                    try {
                        // A prepared track that is playing is stopped before reset; prepared is
                        // cleared because prepareAsync returns at once and preparation completes
                        // later through the PreparedHandler set above.
                        if (track.prepared) {
                            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                        }
                        track.prepared = false;
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(path);
                        mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The first track becomes current, matching the first track's duration used for the
            // window and slider.
            p.current = (TrackPlayer) p.tracks.get(0);
        }

        multiplexer.player.setSecondaryListener(multiplexer);
        multiplexer = this.player;
        // windowLength and windowEnd both start at the full duration, so the window initially
        // covers the whole first track.
        multiplexer.windowLength = duration;
        multiplexer.windowEnd = duration;

        seekSlider.addOnChangeListener(new MultiSliderChangeListener(this, 4));
        this.seekSlider.setValueFrom(0f);
        // The slider runs in milliseconds from 0 to totalDuration, e.g. 0 to 180000 for a
        // three-minute track.
        this.seekSlider.setValueTo(this.totalDuration);
        this.seekSlider.setValue(0f);

        this.currentTimeText.setText(TimeFormat.formatTime(0L));
        this.totalTimeText.setText(TimeFormat.formatTime(this.totalDuration));

        multiplexer = this.player;
        multiplexer.listener = new TaskTracksCallbacks(this, 2);
        multiplexer.playbackListener = new PlaybackIconListener(this);

        this.seekSlider.addOnSliderTouchListener(new SeekTouchListener(this));
        this.selectedFormatIndex = 0;
        // The extension taken from trackName is compared with formatNames; with no match the index
        // stays 0, so mp3 is chosen, while "flac" would select index 3 and its icon.
        String originFileName = FileUtils.getExtensionAfterDot(vm.trackName);
        for (int i = 0; i < formatNames.length; i++) {
            if (formatNames[i].equals(originFileName)) {
                this.selectedFormatIndex = i;
                break;
            }
        }

        this.selectedFormatIndex = selectedFormatIndex;
        // selectedFormat, the label and the icon all come from the same index, so they stay
        // consistent.
        this.selectedFormat = this.formatNames[selectedFormatIndex];
        this.formatText.setText(this.formatNames[this.selectedFormatIndex]);
        this.formatIcon.setImageResource(this.formatIcons[this.selectedFormatIndex]);
    }

    @Override
    public final void initData() {
        // These views must be bound before initEvents runs, since it configures the slider, labels
        // and list directly.
        seekSlider = findViewById(R.id.seek_slider);
        formatIcon = findViewById(R.id.btn_settings);
        formatText = findViewById(R.id.format_text);
        subtitleText = findViewById(R.id.subtitle_text);
        currentTimeText = findViewById(R.id.current_time);
        totalTimeText = findViewById(R.id.total_time);
        trackList = findViewById(R.id.track_list);
        playButton = findViewById(R.id.btn_play);

        // Setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new ViewClickListener(this, 7));

        // Set click listeners
        playButton.setOnClickListener(this);
        findViewById(R.id.btn_trim).setOnClickListener(this);
        findViewById(R.id.btn_format).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_speed).setOnClickListener(this);
    }

    @Override
    public final void initViews() {
        // The view model is created from this activity's store, so it is the instance initEvents
        // fills with tracks.
        viewModel = new ViewModelProvider(getViewModelStore(), new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(EditTrackVM.class);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_save) {
            // Validate tracks exist
            List<TaskTrack> trackList = viewModel.trackList;
            // With no tracks nothing is saved and no task is queued.
            if (trackList.isEmpty()) return;

            // Collect track paths and progress values
            ArrayList<String> paths = new ArrayList<>();
            ArrayList<Float> progress = new ArrayList<>();
            for (TaskTrack t : trackList) {
                paths.add(t.getPath());
                // progress is filled in the same order as paths, pairing each value with its file.
                progress.add(t.progress);
            }

            // Generate output path
            String output = viewModel.trackName;
            // With a format chosen, the output is the base name of trackName plus "." and that
            // format, e.g. "wav" gives a ".wav" name; with none, an export path is derived from
            // trackName unchanged.
            final String outputPath = this.selectedFormat == null
                ? AppInfo.uniqueExportPath(output)
                : AppInfo.uniqueFilePath(
                FileUtils.getFileNameWithoutExtension(output),
                "." + this.selectedFormat, true);

            // Get playback parameters
            PlaybackController playerController = this.player;
            // Speed and window are read from the controller at the moment of saving; the
            // millisecond values are turned into seconds below.
            float speed = playerController.speed;
            long trimStartMs = playerController.windowStart;
            long trimEndMs = playerController.windowLength;
            long duration = this.totalDuration;

            // Execute audio processing
            final SplitSession splitTaskHolder = TaskHolder.instance;

            // Use .flac if any input is .flac or .amr, otherwise .aac
            String fileExtension = ".aac";
            for (String mimeType : paths) {
                if (mimeType.endsWith(".flac") || mimeType.endsWith(".amr")) {
                    fileExtension = ".flac";
                    break;
                }
            }

            // The session is started with the chosen intermediate extension and output path before
            // the runnable is queued, e.g. inputs a.mp3 and b.amr give ".flac".
            splitTaskHolder.start(1, fileExtension, outputPath);

            // Milliseconds are divided by 1000f, so a start of 90500 ms is passed as 90.5 seconds.
            SplitRunnable task = new SplitRunnable(splitTaskHolder, paths, progress, outputPath, speed,
                (float) trimStartMs / 1000f,
                (float) trimEndMs / 1000f,
                (float) duration / 1000f);
            splitTaskHolder.runWhenStorageFree(task);

            // Runs right after queuing; the split itself is left to the session and is not awaited
            // here.
            ActivityHelper.afterSave(this);
        } else if (id == R.id.btn_format) {
            // Show format chooser dialog
            ChooserDialog fmtDlg = new ChooserDialog(this, new PushHolder(
                getString(R.string.format),
                this.formatNames,
                this.selectedFormatIndex), getString(R.string.format));
            fmtDlg.listener = new TaskTracksCallbacks(this,3);
            Dialog dialog = fmtDlg.dialog;
            // The dialog is shown only when it exists and is not already visible, so repeated taps
            // do not stack it.
            if (dialog != null && !dialog.isShowing())
                dialog.show();
        } else if (id == R.id.btn_speed) {
            // Save current speed and show speed dialog
            this.savedSpeed = this.player.speed;
            // The speed dialog is built once and reused; later opens only refresh its slider and
            // icon.
            if (speedDialog == null) {
                // Inflate speed dialog layout
                View speedView = LayoutInflater.from(this).inflate(R.layout.dialog_speed, null);
                this.speedDialogPlayIcon = speedView.findViewById(R.id.btn_play);
                // The dialog's play icon shares the btn_play id, so onClick handles it in the same
                // play/pause branch as the main play button.
                this.speedDialogPlayIcon.setOnClickListener(this);
                this.speedDialogSlider = speedView.findViewById(R.id.seek_slider);

                // Setup speed slider
                this.speedDialogSlider.setLabelFormatter(new ActivityResultHandler(11));
                this.speedDialogSlider.addOnSliderTouchListener(new SpeedTouchListener(this));

                // Create speed dialog with buttons
                final ActivityDialogBuilder dialogBuilder = new ActivityDialogBuilder(this);
                dialogBuilder.setTitle(R.string.speed);
                speedDialog = dialogBuilder.setView(speedView)
                    .setPositiveButton(R.string.ok, null)
                    .setNegativeButton(R.string.cancel, new TaskTracksDialogClick(this, 1))
                    .create();
            }

            // Update speed dialog UI
            final Slider speedSlider = this.speedDialogSlider;
            if (speedSlider != null) {
                // The slider is reset to the saved speed on each open; a Material Slider throws if
                // that value falls outside its range or step.
                speedSlider.setValue(this.savedSpeed);
            }

            final ImageView speedPlayIcon = this.speedDialogPlayIcon;
            if (speedPlayIcon != null) {
                // The icon reflects the controller's state at the moment the dialog opens.
                if (this.player.isPlaying()) {
                    speedPlayIcon.setImageResource(R.drawable.ic_pause);
                } else {
                    speedPlayIcon.setImageResource(R.drawable.ic_play);
                }
            }
            speedDialog.show();
        } else if (id == R.id.btn_trim) {
            // Set current playback window as default start/end
            long trimWindowStart = this.player.windowStart;
            this.trimStart = trimWindowStart;
            long trimWindowEnd = this.player.windowEnd;
            this.trimEnd = trimWindowEnd;
            // Like the speed dialog, the trim dialog is built once and reused.
            if (this.trimDialog == null) {
                // Inflate trim dialog layout
                View trimView = LayoutInflater.from(this).inflate(R.layout.dialog_split, null);
                this.trimPicker = trimView.findViewById(R.id.time_picker);

                this.trimDialogPlayIcon = trimView.findViewById(R.id.btn_play);
                // Shares the btn_play id, so it toggles playback through the same branch as the
                // main button.
                this.trimDialogPlayIcon.setOnClickListener(this);

                // Setup time picker listeners
                this.trimPicker.setOnSeekChangeListener(new TaskTracksCallbacks(this,4));
                this.trimPicker.setVisibility(View.VISIBLE);
                this.trimPicker.setOnSeekChangeListener(new TaskTracksCallbacks(this,5));
                this.trimPicker.setPickerTimeListener(new TaskTracksCallbacks(this,1));
                ActivityDialogBuilder dialogBuilder = new ActivityDialogBuilder(this);
                dialogBuilder.setTitle(R.string.cut_audio);
                this.trimDialog = dialogBuilder.setView(trimView)
                    .setPositiveButton(R.string.ok, null)
                    .setNegativeButton(R.string.cancel, new TaskTracksDialogClick(this, 0))
                    .setOnDismissListener(new DismissListener(this, 3))
                        .create();
            }

            // Configure trim dialog with current values
            SuTimePickerWithTimeline trimTimeline = this.trimPicker;
            if (trimTimeline != null) {
                PlaybackController playerController = this.player;

                // Window times are divided by speed, so the picker shows time at the current rate,
                // e.g. a 60000 ms end at speed 2.0 is shown as 30000.
                long minTrimTime = (long)((float)this.trimStart / playerController.speed);
                long maxTrimTime = (long)((float)this.trimEnd / playerController.speed);

                long trackLength = (long)((float)this.totalDuration / playerController.speed);

                trimTimeline.setData(minTrimTime, maxTrimTime, trackLength);
                trimTimeline.setVisibility(View.VISIBLE);
            }

            final ImageView trimPlayIcon = this.trimDialogPlayIcon;
            if (trimPlayIcon != null) {
                if (this.player.isPlaying()) {
                    trimPlayIcon.setImageResource(R.drawable.ic_pause);
                } else {
                    trimPlayIcon.setImageResource(R.drawable.ic_play);
                }
            }
            this.trimDialog.show();
        } else if (id == R.id.btn_play) {
            // Toggles playback: a playing controller is paused, otherwise the wrapped player is
            // started directly.
            if (this.player.isPlaying()) {
                this.player.pausePlayback();
            } else {
                PlaybackController playerController = this.player;
                final PlaybackControl player = playerController.player;
                // With no player yet, the tap does nothing.
                if (player != null) {
                    player.start();
                    final Handler handler = playerController.handler;
                    final ProgressTicker progressTask = playerController.progressTask;
                    // The pending ticker is removed before posting so only one progress update
                    // loop runs at a time.
                    handler.removeCallbacks(progressTask);
                    handler.post(progressTask);
                    final PlaybackLifecycle playbackListener = playerController.playbackListener;
                    if (playbackListener != null) {
                        // The lifecycle listener is told playback started, as when the controller
                        // starts it itself.
                        playbackListener.onStart();
                    }
                }
            }
        }
    }
    @Override
    public final void onDestroy() {
        // Cleanup player resources
        PlaybackController c;
        // Releases the player, drops any pending progress tick so it cannot run after destruction,
        // and clears both listeners.
        if ((c = this.player) != null) {
            PlaybackControl a;
            if ((a = c.player) != null) {
                a.release();
            }
            c.handler.removeCallbacks(c.progressTask);
            c.playbackListener = null;
            c.listener = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onStop() {
        // Playback is paused whenever the activity leaves the screen, so audio does not continue
        // in the background.
        super.onStop();
        // Pause playback when activity is stopped
        final PlaybackController player = this.player;
        if (player != null) {
            player.pausePlayback();
        }
    }
}
