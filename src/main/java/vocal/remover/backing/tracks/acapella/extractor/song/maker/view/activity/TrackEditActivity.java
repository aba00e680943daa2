/*
 * Lets the user build and edit a mix of audio clips on a MixSeekGroupView and then export it as
 * one file. onCreate checks audio permissions, wires the toolbar, tool and action buttons to
 * onClick, and hands any shared audio path to a layout listener. New sources come back from the
 * picker or recorder and are added as clips through addSourceFromPath and addSourceItem. Cut,
 * speed and start or end time edits act on the MixItem held in trackInfo and report back through
 * callback objects. Save runs startExport, which runs a TrackMixTask on the thread pool and writes
 * to outputPath.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import app.listeners.BillingClientWrapper;

import compat.ColorResolver;
import compat.ResourceDefaults;

import util.TimeFormat;

import app.media2.AppInfo;
import app.media2.Analytics;
import app.media2.HelpUrls;
import app.media2.PermissionChecker;

import picker.PickerIntents;

import app.chord.view.PermissionHelper;

import app.ui.listener.TrackEditLayoutListener;
import app.ui.listener.TrackEditDialogClick;
import app.ui.listener.TrackEditResultListener;
import app.ui.listener.TrackEditCallbacks;
import app.ui.listener.TrackMixTask;

import app.dialogs.TimeRangeRunnable;
import app.dialogs.SelectedDurationUpdater;
import dialogs.TimeClickListener;
import app.dialogs.PlaybackStartListener;
import app.dialogs.AudioTrimDialog;
import app.dialogs.VolumeDialog;
import app.dialogs.BottomSheetBase;
import app.dialogs.AudioFadeDialog;

import app.dispatch.ActionRunnable;

import audio.util.AppUtils;
import audio.util.AppSdkCore;

import helper.ActivityHelper;

import app.player.listener.ViewClickListener;

import app.callbacks.DismissListener;

import dialog.ActivityDialogBuilder;
import dialog.AppDialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.mix.AudioClip;
import app.mix.MixItem;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.ActionView;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.BaseWaveView;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.SuTimePicker;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.mix.MixSeekGroupView;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.BaseViewModel;

public class TrackEditActivity extends BaseEditActivity<BaseViewModel> implements View.OnClickListener {

    /**
     * Used both as the first array index and as the duration threshold in addSourceItem.
     */
    public static final int DEFAULT_INDEX = 0;
    /**
     * Read in onCreate from the "k_first_edit_track" preference; it is true when the preferences
     * are null or the key is absent.
     */
    public boolean isFirstEdit;
    /**
     * Registered in onCreate and shared by the add and record buttons, so results from both go to
     * the same TrackEditResultListener.
     */
    public ActivityResultLauncher<Intent> recorderLauncher;
    public BillingClientWrapper billingClient;

    public View undoView;
    public View[] toolViews;
    public View[] actionViews;
    public MenuItem saveItem;
    public MenuItem discardItem;
    public ActionView speedAction;
    public ActionView startTimeAction;
    public ActionView endTimeAction;

    public MixSeekGroupView mixSeekGroup;
    public MixItem trackInfo;

    public TrackMixTask loadTask;
    public AppDialog dialog;
    /**
     * Index 0 is the lowest allowed start and index 1 the highest allowed end; both are passed to
     * the trim dialog's range and time-click handlers.
     */
    public int[] rangeBounds;
    public TextView messageView;
    /**
     * Computed on the first export from the first clip's path and kept, so later saves in the same
     * session reuse this path.
     */
    public String outputPath;

    /**
     * Static route to the base class back handling that skips the discard prompt in onBackPressed
     * below.
     */
    public static void superBackPressed(TrackEditActivity activity) {
        callSuperOnBackPressed(activity);
    }

    public static void callSuperOnBackPressed(TrackEditActivity activity) {
        activity.superOnBackPressed();
    }

    /**
     * A null path or a path to a file that does not exist is ignored without any message; the file
     * length becomes the item's size.
     */
    public final void addSourceFromPath(String trackPath) {
        if (trackPath == null) {
            return;
        }
        File file = new File(trackPath);
        if (!file.exists()) {
            return;
        }
        SourceItem sourceItem = new SourceItem();
        sourceItem.setPath(trackPath);
        sourceItem.setSize(file.length());
        addSourceItem(sourceItem);
    }

    /**
     * The duration is cast to int before the check, so a value such as 0.9 becomes 0 and is
     * skipped, while 2500.7 becomes 2500. That one value is passed twice to addMixItem.
     */
    public final void addSourceItem(SourceItem sourceItem) {
        if (sourceItem == null) {
            return;
        }
        int sourceDuration = (int) sourceItem.getDuration();
        if (sourceDuration > DEFAULT_INDEX) {
            mixSeekGroup.addMixItem(sourceDuration, sourceDuration, sourceItem.getPath());
        }
    }

    /**
     * Zero clears the label; any other value is shown with an "S" suffix, for example 1.5 becomes
     * "1.5S".
     */
    public static void updateStartTimeAction(TrackEditActivity activity, float startTime) {
        if (startTime == 0F) {
            activity.startTimeAction.setValue(null);
        } else {
            activity.startTimeAction.setValue(startTime + "S");
        }
    }

    /**
     * Same rule as the start time: 0 clears the label and 3.0 is shown as "3.0S".
     */
    public static void updateEndTimeAction(TrackEditActivity activity, float endTime) {
        if (endTime == 0F) {
            activity.endTimeAction.setValue(null);
        } else {
            activity.endTimeAction.setValue(endTime + "S");
        }
    }

    /**
     * A speed of 1 counts as unchanged and clears the label; 1.25 is shown as "1.25".
     */
    public static void updateSpeedAction(TrackEditActivity activity, float speed) {
        if (speed == 1F) {
            activity.speedAction.setValue(null);
        } else {
            activity.speedAction.setValue(speed + "");
        }
    }

    /**
     * For example, a screen 1080 px wide at density 3 loses 150 px for the margin, and 930 × 0.24
     * = 223.2 is truncated to 223 px. Screen width comes from the app-wide context, and the dp
     * conversion uses this activity.
     */
    public final void setItemWidth(View view) {
        // Each item takes 24% of the screen width minus a 50dp margin
        Context context = AppInfo.INSTANCE.getContext();
        float availableWidth = (context == null ? 0 : context.getResources().getDisplayMetrics().widthPixels)
                - (int) TimeFormat.dpToPx(this, 50.0F);
        float actionWidth = availableWidth * 0.24F;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = (int) actionWidth;
        view.setLayoutParams(layoutParams);
    }

    /**
     * A disabled view stays visible at 30% opacity. Only clickability changes; the view's enabled
     * state is left as it is.
     */
    public static void setViewEnabled(TrackEditActivity activity, View view, boolean enabled) {
        view.setClickable(enabled);
        view.setAlpha(enabled ? 1F : 0.3F);
    }

    /**
     * The clip list must be non-empty, because the first clip's path seeds the task and the output
     * name. A null list aborts before any dialog is shown.
     */
    public final void startExport() {
        List<AudioClip> audioClips = mixSeekGroup.getMixEditData();
        if (audioClips == null) {
            return;
        }
        // The progress dialog is built once and reused on later exports. It cannot be cancelled by
        // touch, so its negative button is the only way out.
        if (dialog == null) {
            View content = LayoutInflater.from(this).inflate(R.layout.dialog_progress, null);
            messageView = content.findViewById(R.id.message);
            dialog = new ActivityDialogBuilder(this).setView(content).setNegativeButton(R.string.cancel, new TrackEditDialogClick(this, 2)).setCancelable(false).create();
        }
        // Clears progress text left over from an earlier export before the dialog is shown again.
        messageView.setText("");
        CharSequence message = getString(R.string.saving);
        dialog.setMessage(message);
        showDialog(dialog);
        loadTask = new TrackMixTask(this);
        loadTask.audioClips = audioClips;
        loadTask.firstPath = audioClips.get(DEFAULT_INDEX).path;
        if (outputPath == null) {
            AppInfo appInfo = AppInfo.INSTANCE;
            String firstPath = loadTask.firstPath;
            outputPath = appInfo.uniqueExportPath(firstPath);
        }
        // Runs on the shared thread pool rather than the serial default executor, so the mix does
        // not wait behind other queued AsyncTasks.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{outputPath});
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_edit_mix;
    }

    @Override
    public final void initData() {
    }

    @Override
    public final void initViews() {
    }

    @Override
    public final void initEvents() {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results that carry data are handled. Code 20 takes the path from the
        // "path" extra, and code 21 takes it from the result URI's path. The base class is called
        // in every case.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 20) {
                addSourceFromPath(data.getStringExtra("path"));
            } else if (requestCode == 21) {
                Uri dataUri = data.getData();
                if (dataUri != null) {
                    addSourceFromPath(dataUri.getPath());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onBackPressed() {
        // An enabled discard item is treated as a sign of unsaved edits. It is assigned in
        // onCreateOptionsMenu, so this relies on the menu already existing.
        if (discardItem.isEnabled()) {
            ActivityDialogBuilder dialogBuilder = new ActivityDialogBuilder(this);
            dialogBuilder.setMessage(R.string.quit_edit_hint);
            showDialog(dialogBuilder.setPositiveButton(R.string.verify, new TrackEditDialogClick(this, 1)).setNegativeButton(R.string.cancel, null).create());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(final View view) {
        int id = view.getId();
        if (id == R.id.add) {
            // The picker intent is launched through the same launcher as recording, so picked
            // files come back through TrackEditResultListener.
            recorderLauncher.launch(PickerIntents.create(this, 8));
        } else if (id == R.id.record) {
            Intent recordIntent = ActivityHelper.createIntent(this, "recorder");
            recordIntent.putExtra("autoRecorder", false);
            recordIntent.putExtra("require_result", true);
            recorderLauncher.launch(recordIntent);
        } else if (id == R.id.undo) {
            // Playback is reset after the undo so it does not continue on clip data that has just
            // changed.
            mixSeekGroup.undo();
            mixSeekGroup.playback.reset();
        } else if (id == R.id.delete) {
            mixSeekGroup.deleteSelectedItem();
        } else if (id == R.id.cut) {
            // Each per-clip action returns early when no clip is held in trackInfo. Playback is
            // refreshed before any edit dialog opens.
            if (trackInfo == null) {
                return;
            }
            mixSeekGroup.refreshPlayback();
            AudioTrimDialog audioTrimDialog = new AudioTrimDialog(mixSeekGroup.getWaveLoader());
            audioTrimDialog.selectedItem = new TrackEditResultListener(this);
            MixItem item = trackInfo;
            String path = item.name;
            int minStart = rangeBounds[0];
            int maxEnd = rangeBounds[1];
            int start = item.sourceStartMs;
            int length = item.durationMs;
            int totalDuration = item.totalMs;
            // The trimmed window runs from the clip's source start to start plus its duration. For
            // example, a start of 2000 and a duration of 5000 give offsets 2000 to 7000.
            audioTrimDialog.startOffset = start;
            audioTrimDialog.endOffset = start + length;
            View content = (audioTrimDialog.dialog = new BottomSheetBase(this)).inflateContent(R.layout.dialog_trim);
            (audioTrimDialog.timePicker = (SuTimePicker) content.findViewById(R.id.time_picker)).setData(null, totalDuration);
            SuTimePicker timePicker = audioTrimDialog.timePicker;
            TimeRangeRunnable rangeTask = new TimeRangeRunnable(audioTrimDialog, minStart, maxEnd, start, length);
            // Apply the range now if the picker is ready, otherwise queue it
            if (timePicker.isLaidOut()) {
                rangeTask.run();
            } else {
                timePicker.post(rangeTask);
            }
            audioTrimDialog.timePicker.setOnSeekChangeListener(new SelectedDurationUpdater(audioTrimDialog));
            audioTrimDialog.timePicker.setPickerTimeListener(new SelectedDurationUpdater(audioTrimDialog));
            audioTrimDialog.timePicker.setOnTimeClickListener(new TimeClickListener(audioTrimDialog, this, minStart, maxEnd));
            BaseWaveView waveView = (BaseWaveView) content.findViewById(R.id.wave_view);
            // The waveform is loaded from the clip's name field, which also serves as its file
            // path.
            audioTrimDialog.trackInfo.loadWave(waveView, path, false);
            audioTrimDialog.dialog.setTitle(R.string.cut);
            BottomSheetBase sheet = audioTrimDialog.dialog;
            sheet.callback = new SelectedDurationUpdater(audioTrimDialog);
            // The show listener receives the path and the start offset, and dismissal is handled
            // by a DismissListener with index 10.
            sheet.setOnShowListener(new PlaybackStartListener(audioTrimDialog, path, start));
            audioTrimDialog.dialog.setOnDismissListener(new DismissListener(audioTrimDialog, 10));
            audioTrimDialog.dialog.show();
        } else if (id == R.id.speed) {
            if (trackInfo == null) {
                return;
            }
            mixSeekGroup.refreshPlayback();
            // The dialog starts from the clip's current scale; the result returns through
            // TrackEditCallbacks index 1.
            VolumeDialog volumeDialog = new VolumeDialog(this, trackInfo.scale);
            volumeDialog.callback = new TrackEditCallbacks(this, 1);
            showDialog(volumeDialog.dialog);
        } else if (id == R.id.start_time) {
            if (trackInfo == null) {
                return;
            }
            mixSeekGroup.refreshPlayback();
            // The start time is stored in seconds and the dialog takes milliseconds, so 1.5 s
            // becomes 1500. The cast truncates any fraction of a millisecond.
            final AudioFadeDialog fadeDialog = new AudioFadeDialog(this, R.string.start_time, (int) (trackInfo.startTime * 1000F));
            fadeDialog.callback = new TrackEditCallbacks(this, 2);
            showDialog(fadeDialog.dialog);
        } else if (id == R.id.end_time) {
            if (trackInfo == null) {
                return;
            }
            mixSeekGroup.refreshPlayback();
            final AudioFadeDialog fadeDialog = new AudioFadeDialog(this, R.string.end_time, (int) (trackInfo.endTime * 1000F));
            fadeDialog.callback = new TrackEditCallbacks(this, 3);
            showDialog(fadeDialog.dialog);
        }
    }

    @Override
    public final int getNavigationBarColor() {
        Resources resources = getResources();
        Object defaults = ResourceDefaults.INSTANCE;
        // The color is resolved with no theme, so only the resource value itself is used.
        return ColorResolver.getColor(resources, R.color.nav_color, null);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without all audio permissions the activity finishes before any view is looked up. This
        // is why onDestroy checks mixSeekGroup for null.
        if (!PermissionHelper.hasAllPermissions(this, PermissionChecker.audioPermissions())) {
            finish();
            return;
        }
        Intent intent = getIntent();
        List<String> audioPaths = ActivityHelper.getSharedPaths(this, intent, true);
        // Only the first shared path is used. When there is one, the consent flow starts and the
        // open is logged with a fixed label.
        String audioPath = audioPaths.isEmpty() ? null : audioPaths.get(DEFAULT_INDEX);
        if (audioPath != null) {
            SplashActivity.launchConsentFlow(this);
            Analytics.logOpenBySystem(1, "多轨编辑", audioPath);
        }
        // With the Activity Result API, the launcher must be registered before the activity is
        // started, which is why it is set up here in onCreate.
        recorderLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new TrackEditResultListener(this));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.multi_edit);
        toolbar.setNavigationOnClickListener(new ViewClickListener(this, 8));
        mixSeekGroup = findViewById(R.id.mix_group);
        undoView = findViewById(R.id.undo);
        speedAction = findViewById(R.id.speed);
        startTimeAction = findViewById(R.id.start_time);
        endTimeAction = findViewById(R.id.end_time);

        // The arrays group the buttons that add sources apart from the five that edit one clip;
        // the order of actionViews follows the layout ids below.
        toolViews = new View[2];
        int pos = 0;
        toolViews[pos++] = findViewById(R.id.add);
        toolViews[pos++] = findViewById(R.id.record);
        actionViews = new View[5];
        pos = 0;
        actionViews[pos++] = findViewById(R.id.delete);
        actionViews[pos++] = findViewById(R.id.cut);
        actionViews[pos++] = speedAction;
        actionViews[pos++] = startTimeAction;
        actionViews[pos++] = endTimeAction;
        undoView.setOnClickListener(this);
        toolViews[DEFAULT_INDEX].setOnClickListener(this);
        toolViews[DEFAULT_INDEX + 1].setOnClickListener(this);
        actionViews[DEFAULT_INDEX].setOnClickListener(this);
        actionViews[DEFAULT_INDEX + 1].setOnClickListener(this);
        actionViews[DEFAULT_INDEX + 2].setOnClickListener(this);
        actionViews[DEFAULT_INDEX + 3].setOnClickListener(this);
        actionViews[DEFAULT_INDEX + 4].setOnClickListener(this);
        setItemWidth(toolViews[DEFAULT_INDEX]);
        setItemWidth(toolViews[DEFAULT_INDEX + 1]);
        setItemWidth(undoView);
        setItemWidth(actionViews[DEFAULT_INDEX]);
        setItemWidth(actionViews[DEFAULT_INDEX + 1]);
        setItemWidth(actionViews[DEFAULT_INDEX + 2]);
        setItemWidth(actionViews[DEFAULT_INDEX + 3]);
        setItemWidth(actionViews[DEFAULT_INDEX + 4]);
        // Changes in the mix group's edit data are reported through TrackEditCallbacks index 0.
        mixSeekGroup.setOnMixDataStateChangeListener(new TrackEditCallbacks(this, 0));
        SharedPreferences sharedPreferences = AppUtils.getPrefs();
        isFirstEdit = sharedPreferences == null || sharedPreferences.getBoolean("k_first_edit_track", true);

        // Loading the shared path, which may be null, is deferred until the mix group has been
        // laid out and has real dimensions.
        mixSeekGroup.getViewTreeObserver().addOnGlobalLayoutListener(new TrackEditLayoutListener(this, audioPath));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.track_edit_menu, menu);
        saveItem = menu.findItem(R.id.save);
        // Save and discard both start disabled, so a back press leaves directly until edits enable
        // the discard item.
        saveItem.setEnabled(false);
        discardItem = menu.findItem(R.id.discard);
        discardItem.setEnabled(false);
        return true;
    }

    @Override
    public final void onDestroy() {
        if (mixSeekGroup != null) {
            mixSeekGroup.release();
        }
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.help) {
            // The help screen shows the edit guide text and a help URL built with index 7.
            ActivityHelper.showGuide(this, getString(R.string.guide_edit), HelpUrls.buildHelpUrl(this, 7));
        } else if (id == R.id.save) {
            // Non-premium users are sent to the upgrade screen instead of exporting, and
            // ActionRunnable index 18 is passed to the tracker along with it.
            if (AppSdkCore.isPremium()) {
                startExport();
            } else {
                Analytics.tracker.showUpgrade(this, new ActionRunnable(this, 18), R.string.multi_edit, "senior_edit");
            }
        } else if (id == R.id.discard) {
            ActivityDialogBuilder dialogBuilder = new ActivityDialogBuilder(this);
            // The discard prompt names the current edit stack by formatting its string resource
            // into the discard hint.
            dialogBuilder.setMessage(String.format(getString(R.string.discard_hint), getString(mixSeekGroup.getEditStackNameId())));
            showDialog(dialogBuilder.setPositiveButton(R.string.verify, new TrackEditDialogClick(this, 0)).setNegativeButton(R.string.cancel, null).create());
        }
        // Every item is reported as handled, including ids this method does not match.
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Refreshing playback when the activity leaves the foreground keeps audio from running in
        // the background.
        mixSeekGroup.refreshPlayback();
    }

    /**
     * Reached only through the static helpers above; it calls the base class handler directly and
     * never shows the discard prompt.
     */
    private void superOnBackPressed() {
        super.onBackPressed();
    }
}
