/*
 * Runs the audio trimming screen. It takes the audio path from the launching intent or from shared
 * content, then links a TrimTimePicker, a WaveView and a SimpleAudioPlayView, and saves the picked
 * range with a TrimSaveTask. Picker events come back through TrimAudioListener instances, and
 * updateTimeLabels and updatePlayRange keep the labels and the player's range in step with the
 * picker. Fine-tune buttons move a handle by 100 ms, and dialogs set a handle to a typed time. The
 * skipPlayback and resumePending flags hold back the first audio load until the activity resumes
 * after a consent flow.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import androidx.core.content.ContextCompat;

import androidx.core.content.res.ResourcesCompat;

import app.player.listener.ViewClickListener;

import app.splitter.PlacementManager;

import app.media2.Analytics;
import app.media2.AppInfo;
import app.media2.HelpUrls;
import app.media2.PermissionChecker;

import recorder.ActionClickListener;

import app.chord.view.WaveManagerHolder;

import app.ui.listener.ModeCheckListener;
import app.ui.listener.SliderValueListener;
import app.ui.listener.TrimAudioListener;
import app.ui.listener.TrimSaveTask;
import app.ui.listener.TrimTimeListener;

import app.dialogs.AudioFadeDialog;
import app.dialogs.TimePickerDialog;
import app.dialogs.VolumeDialog;

import helper.ActivityHelper;

import androidx.appcompat.app.AlertDialog;

import app.download2.FileUtils;

import app.listeners.BillingClientWrapper;

import media.player.TimeRange;

import util.TimeFormat;

import android.content.Intent;
import android.content.res.Resources;
import android.media.audiofx.AudioEffect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.ActionView;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.TrimTimePicker;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.WaveView;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.videoview.SimpleAudioPlayView;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.BaseViewModel;

/**
 * Holds speed (default 1.0), fade lengths in seconds, the output path and the dialogs as state
 * shared with the helper listeners and the save task, each of which is built with this activity.
 */
public class TrimAudioActivity extends BaseEditActivity<BaseViewModel> implements View.OnClickListener {
    /**
     * Serves both as the index of the first list element and as the selector passed to
     * ModeCheckListener and SliderValueListener.
     */
    public static final int DEFAULT_INDEX = 0;
    public SimpleAudioPlayView audioPlayView;
    public TrimTimePicker timePicker;
    public WaveView waveView;
    public TextView durationText;
    public TextView totalTimeText;
    public TextView startTimeText;
    public TextView endTimeText;
    public View divider;
    public ActionView cutAction;
    public ActionView fadeInAction;
    public ActionView fadeOutAction;
    public String audioPath;
    public long durationMillis;
    public float totalSeconds;
    public float speed = 1.0f;
    public float fadeInSeconds;
    public float fadeOutSeconds;
    /**
     * Set when the consent flow is launched, so that onCreate skips loading audio; onPause turns
     * it into resumePending, and onResume then does the load.
     */
    public boolean skipPlayback;
    public boolean resumePending;
    public String outputPath;
    /**
     * Built on the first save and reused for later saves, together with progressText.
     */
    public AlertDialog progressDialog;
    public TextView progressText;
    public TrimSaveTask trimTask;
    /**
     * Collects usage tags; being a set, a tag is stored once however many times the same button is
     * tapped.
     */
    public HashSet usageEvents;
    public String trackName;

    /**
     * Sets the trim mode (cut/delete) on the time picker and updates related views.
     */
    public final void setTrimMode(TrimTimePicker.Mode newMode) {
        // The mode goes to the picker first so that updatePlayRange reads the play blocks for the
        // new mode.
        this.timePicker.setMode(newMode);
        if (newMode == TrimTimePicker.Mode.DELETE) {
            this.waveView.setSaveMode(false);
            // When entering delete mode with the start at 0, the start handle is moved to 1000 ms;
            // the true flag picks the start handle, as the start buttons in onClick use it.
            if (this.timePicker.getStartTime() == 0.0f) {
                TrimTimePicker timePicker = this.timePicker;
                timePicker.setCurrentTime(-1, 1000L, true);
            }
        } else {
            this.waveView.setSaveMode(true);
        }
        updatePlayRange(newMode);
    }

    /**
     * Updates the audio player's play range based on the current trim mode.
     */
    public final void updatePlayRange(TrimTimePicker.Mode newMode) {
        // Only the first play block sets the player's range; with no blocks the player keeps its
        // previous start and end.
        List<TimeRange> playBlocks = this.timePicker.getPlayBlocks();
        if (!playBlocks.isEmpty()) {
            TimeRange timeRange = playBlocks.get(DEFAULT_INDEX);
            this.audioPlayView.setStartTime(timeRange.startMs);
            this.audioPlayView.setEndTime(timeRange.endMs);
        }
        // Save mode is on for every mode except DELETE, matching the flag given to waveView in
        // setTrimMode.
        this.audioPlayView.setSaveMode(newMode != TrimTimePicker.Mode.DELETE);
    }

    public final void updateTimeLabels() {
        float timePickerStart = this.timePicker.getStartTime();
        float timePickerEnd = this.timePicker.getEndTime();

        // The format string comes from a resource and is parsed as HTML, so any markup in it shows
        // as styled text.
        String durationStr = String.format(Locale.getDefault(),
                getString(R.string.s_trim_selection_duration_format),
                this.timePicker.getSelectedDuration());
        this.durationText.setText(Html.fromHtml(durationStr));

        this.startTimeText.setText(formatTime(timePickerStart));
        this.endTimeText.setText(formatTime(timePickerEnd));
    }

    /**
     * Splits seconds into minutes, whole seconds and truncated tenths; for example 125.37 gives
     * 125.37 % 60 = 5.37, so remainder 5, minutes 2, tenths 3, giving "02:05.3".
     */
    public static String formatTime(float seconds) {
        float secondsInMinute = seconds % 60.0f;
        int remainder = (int) secondsInMinute;
        // Minutes are not wrapped into hours, so 3725 seconds shows as "62:05.0", and tenths are
        // cut off rather than rounded.
        return String.format(Locale.getDefault(), "%02d:%02d.%d",
                Integer.valueOf((int) (seconds / 60.0f)),
                Integer.valueOf(remainder),
                Integer.valueOf((int) ((secondsInMinute - remainder) * 10.0f)));
    }

    // BaseEditActivity overrides
    @Override
    public final int getLayoutId() {
        return R.layout.m_video_trim;
    }

    @Override
    public final int getNavigationBarColor() {
        Resources resources = getResources();
        return ResourcesCompat.getColor(resources, R.color.md_theme_background, null);
    }

    @Override
    public final void initEvents() {

    }

    @Override
    public final void initData() {

    }

    @Override
    public final void initViews() {

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Lowers the start only when at least 0.1 s remains, so the new start is not below zero; a
        // start of 2.35 s becomes 2350 - 100 = 2250 ms.
        if (viewId == R.id.fl_adjust_reduce_start) {
            usageEvents.add("微调");
            float startSecs = this.timePicker.getStartTime();
            if (startSecs >= 0.1f) {
                long adjustedMs = (long) (startSecs * 1000) - 100;
                this.timePicker.setCurrentTime(-1, adjustedMs, true);
            }
        } else if (viewId == R.id.fl_adjust_add_start) {
            usageEvents.add("微调");
            float startSecs2 = this.timePicker.getStartTime();
            long adjustedMs2 = (long) (startSecs2 * 1000) + 100;
            this.timePicker.setCurrentTime(-1, adjustedMs2, true);
        } else if (viewId == R.id.fl_adjust_reduce_end) {
            // Moves the end handle (false flag) 100 ms earlier.
            usageEvents.add("微调");
            float endSecs = this.timePicker.getEndTime();
            long adjustedMs3 = (long) (endSecs * 1000) - 100;
            this.timePicker.setCurrentTime(-1, adjustedMs3, false);
        } else if (viewId == R.id.fl_adjust_add_end) {
            usageEvents.add("微调");
            float endSecs2 = this.timePicker.getEndTime();
            float totalSecs = this.timePicker.getTotalDuration();
            // Moves the end later only when more than 0.1 s is left before the total; with a total
            // of 30.0 and an end of 29.95, the gap is 0.05 and the tap does nothing.
            if (totalSecs - endSecs2 > 0.1f) {
                long adjustedMs4 = (long) (endSecs2 * 1000) + 100;
                this.timePicker.setCurrentTime(-1, adjustedMs4, false);
            }
        } else if (viewId == R.id.trim_start_time) {
            usageEvents.add("微调弹窗");
            // The total duration is passed as the dialog's upper bound; the boolean tells
            // TrimTimeListener which handle to set.
            showFineTuneDialog(-1, this.timePicker.getStartTime(), this.timePicker.getTotalDuration(), true);
        } else if (viewId == R.id.trim_end_time) {
            usageEvents.add("微调弹窗");
            showFineTuneDialog(-1, this.timePicker.getEndTime(), this.timePicker.getTotalDuration(), false);
        } else if (viewId == R.id.cut_action_container) {
            // The speed dialog starts from the current speed; listener index 0 marks it, and 1 and
            // 2 mark the two fade dialogs below.
            VolumeDialog volumeDialog = new VolumeDialog(this, this.speed);
            volumeDialog.callback = new SliderValueListener(this, DEFAULT_INDEX);
            showDialog(volumeDialog.dialog);
        } else if (viewId == R.id.fade_in_action_container) {
            // Fade lengths are held in seconds but passed to the dialog in milliseconds, for
            // example 1.5 s becomes 1500.
            AudioFadeDialog fadeInDialog = new AudioFadeDialog(this, R.string.audio_cut_setting_speed_to_title, (int) (this.fadeInSeconds * 1000.0f));
            fadeInDialog.callback = new SliderValueListener(this, 1);
            showDialog(fadeInDialog.dialog);
        } else if (viewId == R.id.fade_out_action_container) {
            AudioFadeDialog fadeOutDialog = new AudioFadeDialog(this, R.string.audio_cut_setting_resolution_to_title, (int) (this.fadeOutSeconds * 1000.0f));
            fadeOutDialog.callback = new SliderValueListener(this, 2);
            showDialog(fadeOutDialog.dialog);
        }
    }

    /**
     * Converts seconds to milliseconds and opens a picker limited to 0 through endSeconds; the
     * result reaches TrimTimeListener with the block index and handle flag.
     */
    public final void showFineTuneDialog(final int blockIndex, final float startSeconds, final float endSeconds, final boolean isLeftHandle) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = new TrimTimeListener(this, blockIndex, isLeftHandle);
        showDialog(dialog.showTimePicker(this, (long) (startSeconds * 1000.0f), 0L, (long) (endSeconds * 1000.0f)));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Collects every audio permission not granted (checkSelfPermission returns 0 only for
        // PERMISSION_GRANTED), and closes the screen if any is missing.
        String[] permissions = PermissionChecker.audioPermissions();
        List<String> unmetPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != 0) {
                unmetPermissions.add(permission);
            }
        }
        if (!unmetPermissions.isEmpty()) {
            finish();
            return;
        }
        Intent intent = getIntent();
        this.audioPath = intent.getStringExtra("path");
        this.durationMillis = intent.getLongExtra("duration", 0L);
        // With no "path" extra, the audio comes from content shared to the app, and the first
        // shared path is used.
        if (TextUtils.isEmpty(this.audioPath)) {
            if (SplashActivity.launchConsentFlow(this)) {
                this.skipPlayback = true;
            }
            List<String> uriPaths = ActivityHelper.getSharedPaths(this, intent, true);
            this.audioPath = uriPaths.isEmpty() ? null : uriPaths.get(DEFAULT_INDEX);
            // Logs 1 when a shared path was found and 0 when none was.
            Analytics.logOpenBySystem(!TextUtils.isEmpty(this.audioPath) ? 1 : 0, "剪切", this.audioPath);
        }
        if (this.audioPath == null) {
            finish();
            return;
        }
        // trackName holds the value later passed to createTempFilePath for the saved output.
        this.trackName = FileUtils.getExtension(this.audioPath);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.audio_cut_editor_title);
        toolbar.setNavigationOnClickListener(new ViewClickListener(this, 10));
        this.audioPlayView = (SimpleAudioPlayView) findViewById(R.id.video_play_view);
        this.timePicker = (TrimTimePicker) findViewById(R.id.picker_time);
        this.waveView = (WaveView) findViewById(R.id.trim_wave_view);
        this.durationText = (TextView) findViewById(R.id.trim_selection_duration);
        this.totalTimeText = (TextView) findViewById(R.id.trim_video_total_time);
        // Underline the tappable time labels
        this.startTimeText = (TextView) findViewById(R.id.trim_start_time);
        this.startTimeText.setPaintFlags(this.startTimeText.getPaintFlags() | 8);
        this.endTimeText = (TextView) findViewById(R.id.trim_end_time);
        this.endTimeText.setPaintFlags(this.endTimeText.getPaintFlags() | 8);
        this.divider = findViewById(R.id.trim_time_divider);
        this.cutAction = (ActionView) findViewById(R.id.cut_action_container);
        this.fadeInAction = (ActionView) findViewById(R.id.fade_in_action_container);
        this.fadeOutAction = (ActionView) findViewById(R.id.fade_out_action_container);
        ((RadioGroup) findViewById(R.id.id_rg_trim_mode)).setOnCheckedChangeListener(new ModeCheckListener(this, DEFAULT_INDEX));
        this.timePicker.setSeekAble(true);
        // Each picker callback gets its own TrimAudioListener, all pointing back at this activity.
        this.timePicker.setPickerTimeListener(new TrimAudioListener(this));
        this.timePicker.setOnRangChangedListener(new TrimAudioListener(this));
        this.timePicker.setOnTimeClickListener(new TrimAudioListener(this));
        this.timePicker.setOnSeekChangeListener(new TrimAudioListener(this));
        this.audioPlayView.setOnProgressChangeListener(new TrimAudioListener(this));
        // Skipped while the consent flow runs; onPause and onResume then do the deferred load.
        if (!this.skipPlayback) {
            this.audioPlayView.load(this.audioPath, this.durationMillis);
        }
        this.startTimeText.setOnClickListener(this);
        this.endTimeText.setOnClickListener(this);
        this.cutAction.setOnClickListener(this);
        this.fadeInAction.setOnClickListener(this);
        this.fadeOutAction.setOnClickListener(this);
        findViewById(R.id.fl_adjust_reduce_start).setOnClickListener(this);
        findViewById(R.id.fl_adjust_add_start).setOnClickListener(this);
        findViewById(R.id.fl_adjust_reduce_end).setOnClickListener(this);
        findViewById(R.id.fl_adjust_add_end).setOnClickListener(this);
        // The picker and the "00:00/total" label are set up from the duration the player view
        // reports.
        long totalDuration = this.audioPlayView.getDuration();
        this.timePicker.setData(null, totalDuration);
        this.totalTimeText.setText("00:00/" + TimeFormat.formatDuration(totalDuration));
        updateTimeLabels();
        String baseName = FileUtils.getFileNameWithoutExtension(this.audioPath);
        AppInfo.uniqueFilePath(baseName, trackName, false);
        // Starts drawing the waveform of the same file into waveView through the shared wave
        // manager.
        WaveManagerHolder.waveManager.loadWave(this.waveView, this.audioPath, true);
        this.usageEvents = new HashSet();
        BillingClientWrapper billingClientWrapper = new BillingClientWrapper(this);
        billingClientWrapper.addGuide("trim_audio", R.id.billing_fragment_container, R.string.trim_audio_guide, 1);
        View decorView = getWindow().getDecorView();
        billingClientWrapper.show(decorView);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_simple_audio, menu);
        // Uses the shared audio menu but hides its edit item on this screen.
        menu.findItem(R.id.menu_edit).setVisible(false);
        return true;
    }

    @Override
    public final void onDestroy() {
        // The player view is null when onCreate finished early, so it is only released when it was
        // bound.
        SimpleAudioPlayView spv = this.audioPlayView;
        if (spv != null) {
            spv.release();
        }
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_help) {
            ActivityHelper.openWebPage(this, getString(R.string.about), HelpUrls.docHelpUrl(this, 9));
            return true;
        }
        if (id == R.id.menu_save) {
            // The first save makes a temporary output path; later saves reuse it and delete the
            // earlier result before writing again.
            if (this.outputPath == null) {
                AppInfo appInfo = AppInfo.INSTANCE;
                this.outputPath = appInfo.createTempFilePath(this.trackName);
            } else {
                File oldFile = new File(this.outputPath);
                if (oldFile.exists()) {
                    oldFile.delete();
                }
            }
            if (this.progressDialog == null) {
                View view = LayoutInflater.from(this).inflate(R.layout.dialog_merge_progress, null, false);
                this.progressText = (TextView) view.findViewById(R.id.process_text);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.merge_dialog_progress_message);
                this.progressDialog = builder.setView(view).setNegativeButton(R.string.button_cancel, new ActionClickListener(this, 1)).setCancelable(false).create();
            }
            // Clears progress text left from an earlier save before the dialog is shown again.
            this.progressText.setText("");
            showDialog(this.progressDialog);
            this.totalSeconds = this.audioPlayView.getDuration() / 1000.0f;
            // The task gets the mode and play blocks as they are at the moment of the tap, and
            // totalSeconds is refreshed just before.
            this.trimTask = new TrimSaveTask(this, this.timePicker.getMode(), this.timePicker.getPlayBlocks());
            // Runs on the shared thread pool instead of AsyncTask's default serial executor,
            // reading audioPath and writing outputPath.
            this.trimTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.audioPath, this.outputPath);
            if (PlacementManager.isEnabled("vremover_result")) {
                PlacementManager.show(this, "vremover_result");
            }
        }
        return true;
    }

    @Override
    public final void onPause() {
        // The first pause after a consent launch only turns the deferred load into resumePending;
        // every other pause stops playback.
        if (this.skipPlayback) {
            this.skipPlayback = false;
            this.resumePending = true;
        } else if (this.audioPlayView != null) {
            ActivityHelper player = this.audioPlayView.player;
            if (player != null) {
                player.pause();
            }
            // Marks the pause as ours so that onResume resumes playback only in that case.
            this.audioPlayView.pausedByUser = true;
            // Releases the audio effect and nulls it, so a second pause does not release it again;
            // a failure to release is only printed.
            AudioEffect audioEffect = this.audioPlayView.audioEffect;
            if (audioEffect != null) {
                try {
                    audioEffect.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.audioPlayView.audioEffect = null;
            }
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Performs the audio load that onCreate skipped for the consent flow.
        if (this.resumePending) {
            this.resumePending = false;
            if (this.audioPlayView != null) {
                this.audioPlayView.load(this.audioPath, this.durationMillis);
            }
        } else if (this.audioPlayView != null && this.audioPlayView.pausedByUser) {
            this.audioPlayView.player.resume();
            this.audioPlayView.pausedByUser = false;
        }
    }
}
