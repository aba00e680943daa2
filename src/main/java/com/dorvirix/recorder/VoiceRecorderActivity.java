/*
 * Drives a voice recording screen around the shared AudioRecorder taken from RecorderHolder. The
 * activity registers itself as a RecordingListener in initData and clears the recorder's listeners
 * in onDestroy. When idle, a record tap goes through the RECORD_AUDIO check, an optional
 * notification tip and then startRecordingSession, which also registers a battery receiver, keeps
 * the screen on and takes a wake lock. The recorder's callbacks update the buttons, amplitude view
 * and timer, and unregisterReceiver undoes the session setup. A saved file is either returned to
 * the caller as a SourceItem result or handed to the shared split session before the activity
 * finishes.
 */
package com.dorvirix.recorder;

import app.common.DualResult;

import app.core.TaskHelper;

import dialogs.CheckedChangeListener;
import app.callbacks.DismissListener;
import dialogs.FormatCheckedListener;
import dialogs.NotificationTipDialog;
import dialogs.RecordingSettingsDialog;
import dialogs.TipDialogClickListener;

import util.TimeFormat;


import helper.ActivityHelper;

import app.listeners.BillingClientWrapper;
import app.listeners.CallbackDispatcher;

import app.media2.Analytics;
import app.media2.AppInfo;

import app.chord.view.PermissionHelper;

import app.task2.SplitSession;
import app.task2.TaskHolder;

import app.ads.ConnectivityReceiver;

import recorder.ActionClickListener;
import recorder.ActivityRunnable;
import recorder.AnimatorUpdateListener;
import recorder.ConfirmClickListener;
import recorder.DialogClickListener;
import recorder.RecorderEngine;
import recorder.RecordingListener;

import recording.AudioRecorder;
import recording.RecorderHolder;

import app.task.SwitchRunnable;

import app.player.listener.ViewClickListener;

import audio.util.AppSdkCore;
import audio.util.AppUtils;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.dorvirix.recorder.service.AudioRecorderService;
import com.dorvirix.recorder.view.AmplitudeView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.BaseActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.BaseViewModel;

public class VoiceRecorderActivity extends BaseActivity<BaseViewModel> implements View.OnClickListener, RecordingListener {

    /**
     * Taken from the static RecorderHolder.recorder in initData rather than created here, so
     * onDestroy detaches this activity's listeners and shuts down the recorder's engine itself.
     */
    public AudioRecorder recorder;
    public TextView timeText, bitrateText, sampleRateText, formatText;
    public ImageView recordButton, stopButton, discardButton;
    public AlertDialog dialog;
    /**
     * Registered for BATTERY_CHANGED while a session runs. It is null when not registered, and
     * unregisterReceiver relies on that to unregister only once.
     */
    public ConnectivityReceiver batteryReceiver;

    public AmplitudeView amplitudeView;
    public ValueAnimator pulseAnimator;
    /**
     * Holds the wake lock in its wakeLock field. The lock is created lazily in
     * startRecordingSession and released and nulled in unregisterReceiver.
     */
    public DualResult wakeLockHolder;
    public PermissionHelper permissionHelper;
    /**
     * Comes from the require_result intent extra. When true, onSaved sends the file back to the
     * caller instead of exporting it.
     */
    public boolean requireResult;

    public static final int INITIAL_FLAG;

    /**
     * Set only when onClick requests RECORD_AUDIO, so that only a grant following that request
     * starts recording in onRequestPermissionsResult.
     */
    public boolean permissionRequested;
    /**
     * Menu item 0 of menu_recording. It stays null until onCreateOptionsMenu runs; resetUi enables
     * it and onStarted disables it.
     */
    public MenuItem recordMenuItem;

    /**
     * When true, the next onSaved only clears this flag and keeps the activity open.
     * startRecordingSession resets it to false on each start from idle.
     */
    public boolean ignoreNextResult;

    public int counter;
    public BillingClientWrapper pendingTask;

    public boolean recordingPending;

    static {
        INITIAL_FLAG = 0;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_voice_recorder;
    }

    @Override
    public final void initViews() {

    }

    /**
     * Binds views, wires clicks, attaches to the shared recorder, then applies the launch intent
     * and shows the saved settings. handleIntent must come after recorder and permissionHelper are
     * assigned, because autoRecorder calls onClick, which uses both.
     */
    @Override
    public final void initData() {
        timeText = findViewById(R.id.time_text);
        bitrateText = findViewById(R.id.bitrate_text);
        sampleRateText = findViewById(R.id.sample_rate_text);
        formatText = findViewById(R.id.format_text);
        discardButton = findViewById(R.id.discard);
        stopButton = findViewById(R.id.stop);
        recordButton = findViewById(R.id.record);
        amplitudeView = findViewById(R.id.amp);
        discardButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        bitrateText.setOnClickListener(this);
        sampleRateText.setOnClickListener(this);
        formatText.setOnClickListener(this);

        // Discard and stop become clickable only in onStarted, once a recording is running.
        discardButton.setClickable(false);
        stopButton.setClickable(false);
        // Starting scale for the amplitude view; onProgress later raises maxLevel whenever a
        // louder level arrives.
        amplitudeView.setMaxLevel((short) 160);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.task_recording);
        toolbar.setNavigationOnClickListener(new ViewClickListener(this, 1));

        recorder = RecorderHolder.recorder;
        recorder.listeners.add(this);
        permissionHelper = new PermissionHelper(this);

        handleIntent(getIntent());
        // Reports a fixed action label under the edit_action analytics event.
        HashMap hashMap = new HashMap();
        hashMap.put("action", "录音");
        Analytics.sendEvent(hashMap, "edit_action");

        // loadParams returns sample rate, bitrate, channel and format in that order, matching the
        // argument order of showRecordingInfo and of the RecordingSettingsDialog constructor.
        int[] params = AudioRecorder.loadParams();
        showRecordingInfo(params[0], params[1], params[2], params[3]);
    }

    @Override
    public final void initEvents() {

    }

    /**
     * Handles both the launch intent and onNewIntent. autoRecorder takes the same path as a record
     * tap, but only when idle, so a running recording is not toggled off. The extra is removed so
     * that handling the same Intent object again does not start another recording.
     */
    public final void handleIntent(Intent intent) {
        if (intent != null) {
            if (intent.getBooleanExtra("autoRecorder", false)) {
                if (!this.recorder.engine.isRecording) {
                    onClick(this.recordButton);
                }
                intent.removeExtra("autoRecorder");
            }
            // Read on every call, so a newer intent replaces the earlier choice; a missing extra
            // means false.
            requireResult = intent.getBooleanExtra("require_result", false);
        }
    }

    /**
     * When idle, runs the action at once, or does nothing if it is null. While recording, it asks
     * first and hands the action to the OK button's listener.
     */
    public final void confirmExit(ActivityRunnable activityRunnable) {
        if (recorder.engine.isRecording) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.task_recording_quit_message);
            builder.setNegativeButton(R.string.task_button_cancel, new ConfirmClickListener(0)).setPositiveButton(R.string.task_button_ok, new DialogClickListener(1, this, activityRunnable)).show();
        } else if (activityRunnable != null) {
            activityRunnable.run();
        }
    }

    /**
     * Returns the screen to its idle look after a save or error. It stops amplitude updates and
     * zeroes only the filled part of the sample buffer, so if index is 3, entries 0 to 2 are
     * cleared. It then resets the timer to zero, re-enables the menu item and restores full
     * opacity on the labels dimmed in onStarted.
     */
    public final void resetUi() {
        recordButton.setEnabled(true);
        AmplitudeView amplitudeView = this.amplitudeView;
        amplitudeView.handler.removeCallbacks(amplitudeView.updateTask);
        amplitudeView.drawing = false;
        if (amplitudeView.sampleBuffer != null) {
            for (int i = 0; i < amplitudeView.sampleBuffer.index; i++) {
                ((short[]) amplitudeView.sampleBuffer.data)[i] = (short) 0;
            }
        }
        amplitudeView.invalidate();

        timeText.setText(TimeFormat.formatDuration(0L));
        MenuItem menuItem = recordMenuItem;
        if (menuItem != null) {
            menuItem.setEnabled(true);
        }

        bitrateText.setAlpha(1f);
        sampleRateText.setAlpha(1f);
        formatText.setAlpha(1f);
    }

    public final void showRecordingInfo(int sampleRate, int bitrate, int channel, int format) {
        // High sample rates fall back to 44100 Hz where they are not allowed
        if ((sampleRate == 128000 || sampleRate == 96000) && !AppSdkCore.allowsHighSampleRate()) {
            sampleRate = 44100;
            // Persists the fallback so that later loadParams calls and the settings dialog see
            // 44100; for example, a stored 96000 becomes 44100 here.
            AudioRecorder.saveParams(44100, bitrate, channel, format);
        }
        String formatStr = "";
        // For example, a bitrate of 128 is shown as "128 Kbps".
        String bitrateStr = bitrate + " Kbps";
        String sampleRateStr = sampleRate + " Hz";
        // Format codes 0 to 3 map to aac, m4a, mp3 and wav; any other code leaves the format label
        // empty.
        if (format == 0) {
            formatStr = "aac";
        } else if (format == 1) {
            formatStr = "m4a";
        } else if (format == 2) {
            formatStr = "mp3";
        } else if (format == 3) {
            formatStr = "wav";
        }

        bitrateText.setText(bitrateStr);
        formatText.setText(formatStr);
        sampleRateText.setText(sampleRateStr);
    }

    /**
     * Does nothing while recording. Otherwise it builds a RecordingSettingsDialog from the saved
     * parameters on each call, with its result routed through CallbackDispatcher(this, 8).
     */
    public final void showSettingsDialog() {
        if (!recorder.engine.isRecording) {
            int[] params = AudioRecorder.loadParams();
            RecordingSettingsDialog settingsDialog = new RecordingSettingsDialog(this, params[0], params[1], params[2], params[3]);
            settingsDialog.callback = new CallbackDispatcher(this, 8);
            if (settingsDialog.dialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View content = LayoutInflater.from(this).inflate(R.layout.dialog_recording_settings, null);
                RadioGroup samplingRateGroup = content.findViewById(R.id.group_s_rate);
                RadioGroup channelGroup = content.findViewById(R.id.group_channel);
                RadioGroup bitrateGroup = content.findViewById(R.id.group_bitrate);
                RadioGroup formatGroup = content.findViewById(R.id.group_format);
                ((RadioButton) formatGroup.getChildAt(settingsDialog.formatIndex)).setChecked(true);
                settingsDialog.selectedFormatId = ((RadioButton) formatGroup.getChildAt(settingsDialog.formatIndex)).getId();
                RecordingSettingsDialog.checkIndex(bitrateGroup, settingsDialog.bitrateIndex);
                RecordingSettingsDialog.checkIndex(samplingRateGroup, settingsDialog.sampleRateIndex);
                RecordingSettingsDialog.checkIndex(channelGroup, settingsDialog.channelIndex);

                samplingRateGroup.setOnCheckedChangeListener(new CheckedChangeListener(settingsDialog, 0));
                // The format listener receives the channel group as well as its own group.
                formatGroup.setOnCheckedChangeListener(new FormatCheckedListener(settingsDialog, formatGroup, channelGroup));
                bitrateGroup.setOnCheckedChangeListener(new CheckedChangeListener(settingsDialog, 1));
                channelGroup.setOnCheckedChangeListener(new CheckedChangeListener(settingsDialog, 2));

                builder.setView(content);
                builder.setCancelable(true);
                builder.setNegativeButton(getString(R.string.task_button_cancel), new dialogs.DialogClickListener(settingsDialog, 0));
                builder.setPositiveButton(getString(R.string.task_button_ok), new dialogs.DialogClickListener(settingsDialog, 1));
                builder.setOnDismissListener(new DismissListener(settingsDialog, 0));
                // The built dialog is kept on settingsDialog, so the isShowing check below avoids
                // showing it a second time.
                settingsDialog.dialog = builder.create();
            }
            Dialog dialog = settingsDialog.dialog;
            if (dialog != null && !dialog.isShowing()) {
                settingsDialog.dialog.show();
            }
        }
    }

    /**
     * If TaskHelper.isEnabled is false and the tip_r_notification preference is true, or prefs is
     * null, this shows a non-cancelable tip instead of starting. The tip has a check box and
     * Cancel and Go to settings buttons, and its outcome goes to DualResult(this, 11). In every
     * other case the session starts directly.
     */
    public final void checkNotificationAndStart() {
        boolean showTip = true;
        if (!TaskHelper.isEnabled(this)) {
            SharedPreferences prefs = AppUtils.getPrefs();
            if (prefs != null) {
                showTip = prefs.getBoolean("tip_r_notification", true);
            }
            if (showTip) {
                NotificationTipDialog tipDialog = new NotificationTipDialog(this);
                tipDialog.cancelable = false;
                boolean showCheckBox = true;
                tipDialog.showCheckBox = showCheckBox;
                int i = R.string.task_button_cancel;
                tipDialog.negativeText = i;
                tipDialog.positiveText = R.string.task_button_goto_settings;
                DualResult tipListener = new DualResult(this, 11);
                tipDialog.tipListener = tipListener;
                if (tipDialog.dialog == null) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    String message = tipDialog.message;
                    if (message != null) {
                        dialogBuilder.setMessage(message);
                    }
                    View checkContainer;
                    if (tipDialog.showCheckBox) {
                        checkContainer = LayoutInflater.from(this).inflate(R.layout.dialog_detection_area, null, false);
                        tipDialog.checkBox = (AppCompatCheckBox) checkContainer.findViewById(R.id.cb);
                        tipDialog.checkBox.setText(this.getString(R.string.task_tip_without_more_tips));
                    } else {
                        checkContainer = null;
                    }

                    if (checkContainer != null) {
                        dialogBuilder.setView(checkContainer);
                    }
                    dialogBuilder.setCancelable(tipDialog.cancelable);

                    // -1 selects the default label, 0 hides the button
                    int negativeText = tipDialog.negativeText;
                    if (negativeText == -1) {
                        negativeText = R.string.task_button_cancel;
                    }
                    if (!(negativeText == -1 || negativeText == 0)) {
                        if (negativeText == -1) {
                            negativeText = i;
                        }
                        dialogBuilder.setNegativeButton(this.getString(negativeText), new TipDialogClickListener(tipDialog, 0));
                    }
                    int positiveText = tipDialog.positiveText;
                    if (positiveText == -1) {
                        positiveText = R.string.task_button_ok;
                    }
                    if (positiveText != -1) {
                        if (positiveText == -1) {
                            positiveText = R.string.task_button_ok;
                        }
                        dialogBuilder.setPositiveButton(this.getString(positiveText), new TipDialogClickListener(tipDialog, 1));
                    }

                    tipDialog.dialog = dialogBuilder.create();
                }
                showDialog(tipDialog.dialog);
                return;
            }
        }
        startRecordingSession();
    }

    /**
     * Toggles the recorder. Only if it was idle before the toggle does this also set up the
     * session: a battery receiver, the keep-screen-on flag and a wake lock. isRecording is read
     * before toggleRecording so that the setup depends on the state being left, not the new one.
     */
    public final void startRecordingSession() {
        if (!this.recorder.isRecording()) {
            this.recordingPending = true;
        }
        AudioRecorder audioRecorder = this.recorder;
        boolean isRecording = audioRecorder.engine.isRecording;
        audioRecorder.toggleRecording();
        if (!isRecording) {
            this.ignoreNextResult = false;
            IntentFilter intentFilter = new IntentFilter();
            // The receiver object is reused once created, but it is registered again for each new
            // session, since unregisterReceiver nulls the field after unregistering.
            if (this.batteryReceiver == null) {
                this.batteryReceiver = new ConnectivityReceiver(this, 1);
            }
            intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
            registerReceiver(this.batteryReceiver, intentFilter);
            // The screen is kept on; unregisterReceiver clears the flag again.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (this.wakeLockHolder == null) {
                this.wakeLockHolder = new DualResult(25, false);
            }
            DualResult wakeLockHolder = this.wakeLockHolder;
            try {
                if (((PowerManager.WakeLock) wakeLockHolder.wakeLock) == null) {
                    PowerManager powerManager = (PowerManager) getSystemService("power");
                    if (powerManager != null) {
                        // Level 1 is PowerManager.PARTIAL_WAKE_LOCK, which keeps the CPU running
                        // while the screen may turn off; the tag is the activity's class name.
                        wakeLockHolder.wakeLock = powerManager.newWakeLock(1, getLocalClassName());
                    }
                }
                if (((PowerManager.WakeLock) wakeLockHolder.wakeLock) != null) {
                    ((PowerManager.WakeLock) wakeLockHolder.wakeLock).acquire(Long.MAX_VALUE);
                }

            } catch (Exception e) {
                // Wake lock failures are only logged, and the recording that toggleRecording
                // already started goes on.
                e.printStackTrace();
            }
        }


    }

    /**
     * Runs when discard is tapped. It builds the recorder's waveform, undoes the session setup
     * through unregisterReceiver, and hides and disables the stop and discard buttons again.
     */
    public final void hideControls() {
        recorder.buildWaveform();
        unregisterReceiver();
        discardButton.setClickable(false);
        stopButton.setClickable(false);
        discardButton.setVisibility(View.INVISIBLE);
        stopButton.setVisibility(View.INVISIBLE);


    }

    /**
     * Stops amplitude updates, then starts a pulse animation from 0 to 1 over 1000 ms that repeats
     * until ended. The animator is created only once, and the record button shows the recording
     * icon.
     */
    @Override
    public final void onPaused() {
        AmplitudeView amplitudeView = this.amplitudeView;
        amplitudeView.handler.removeCallbacks(amplitudeView.updateTask);
        if (this.pulseAnimator == null) {
            this.pulseAnimator = new ValueAnimator();
            this.pulseAnimator.setFloatValues(0f, 1f);
            this.pulseAnimator.setDuration(1000);
            this.pulseAnimator.setRepeatCount(-1);
            this.pulseAnimator.addUpdateListener(new AnimatorUpdateListener(this, 0));
        }
        this.pulseAnimator.start();
        this.recordButton.setImageResource(R.drawable.ic_record_recording);
    }

    /**
     * When recording is active and TaskHelper.isEnabled holds, this starts AudioRecorderService
     * with action_key 1, first creating the recorder's encoder if missing. The amplitude view
     * either begins drawing now or, with no sample buffer yet, is marked startPending. The pulse
     * then ends, stop and discard are shown, and the settings labels dim to half opacity.
     */
    @Override
    public final void onStarted() {
        if (this.recorder != null && this.recorder.engine.isRecording && TaskHelper.isEnabled(this)) {
            if (this.recorder.encoder == null) {
                this.recorder.encoder = new TaskHelper(this);
            }
            Intent startIntent = new Intent(this, AudioRecorderService.class);
            startIntent.putExtra("action_key", 1);
            startService(startIntent);
        }
        AmplitudeView amplitudeView = this.amplitudeView;
        if (amplitudeView.sampleBuffer == null) {
            amplitudeView.startPending = true;
        } else {
            amplitudeView.drawing = true;
            amplitudeView.startTime = System.currentTimeMillis();
            amplitudeView.handler.post(amplitudeView.updateTask);
        }
        if (this.pulseAnimator != null) {
            this.pulseAnimator.end();
        }
        this.recordButton.setImageResource(R.drawable.ic_record_paused);
        recordMenuItem.setEnabled(false);
        discardButton.setClickable(true);
        stopButton.setClickable(true);
        discardButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.VISIBLE);

        bitrateText.setAlpha(0.5F);
        sampleRateText.setAlpha(0.5F);
        formatText.setAlpha(0.5F);
    }

    /**
     * Keeps the view's maxLevel at the loudest level seen so far; for example, levels 120 then 200
     * leave it at 200 if it started lower. Elapsed time is shown through TimeFormat.
     */
    @Override
    public final void onProgress(short level, long timeMs, long remainingMs) {
        AmplitudeView amplitudeView = this.amplitudeView;
        if (level > amplitudeView.maxLevel) {
            amplitudeView.maxLevel = level;
        }
        timeText.setText(TimeFormat.formatDuration(timeMs));
    }

    /**
     * On every call, dismisses the discard dialog and resets the UI. If ignoreNextResult is set,
     * the flag is consumed and the activity stays open. Otherwise, with requireResult the file's
     * path, length and duration go back under k_data with RESULT_OK (-1). Without it, the file
     * goes to the split session with a unique export path, a SwitchRunnable (mode 3) for both
     * paths is queued via runWhenStorageFree, and ActivityHelper.afterRecordingSaved runs. Both
     * branches then finish.
     */
    @Override
    public final void onSaved(File outputFile, long duration, long fileSize) {
        dismissDialog(dialog);
        resetUi();
        if (ignoreNextResult) {
            ignoreNextResult = false;
        } else {
            if (requireResult) {
                SourceItem sourceItem = new SourceItem();
                sourceItem.setPath(outputFile.getAbsolutePath());
                sourceItem.setSize(outputFile.length());
                sourceItem.setDuration(duration);
                Intent intent = new Intent();
                intent.putExtra("k_data", sourceItem);
                setResult(-1, intent);
            } else {
                String originalPath = outputFile.getAbsolutePath();
                String exportPath = AppInfo.uniqueExportPath(originalPath);
                SplitSession splitSession = TaskHolder.instance;
                splitSession.start(1, originalPath, exportPath);
                SwitchRunnable switchRunnable = new SwitchRunnable(splitSession, 3, originalPath, exportPath);
                splitSession.runWhenStorageFree(switchRunnable);

                ActivityHelper.afterRecordingSaved(this);
            }

            finish();
        }
    }

    /**
     * Reuses onPaused to halt amplitude updates and set the icon, then disables the record button
     * and ends the pulse that onPaused just started.
     */
    @Override
    public final void onStopped() {
        onPaused();
        recordButton.setEnabled(false);
        if (pulseAnimator != null) {
            pulseAnimator.end();
        }
    }

    /**
     * Back goes through confirmExit, so an active recording asks for confirmation before
     * ActivityRunnable(this, 0) runs.
     */
    @Override
    public final void onBackPressed() {
        confirmExit(new ActivityRunnable(this, 0));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.record) {
            // An active recording is toggled directly, with no permission check.
            if (this.recorder.engine.isRecording) {
                recorder.toggleRecording();
            } else {
                PermissionHelper permissionHelper = this.permissionHelper;
                String[] permissions = new String[]{"android.permission.RECORD_AUDIO"};
                ArrayList missingPermissions = new ArrayList();
                String permission = permissions[0];
                // Any non-zero result means not PERMISSION_GRANTED. The permission is then
                // requested with code 2020, which onRequestPermissionsResult matches.
                if (androidx.core.content.ContextCompat.checkSelfPermission(permissionHelper.activity, permission) != 0) {
                    missingPermissions.add(permission);
                }
                if (missingPermissions.isEmpty()) {
                    checkNotificationAndStart();
                } else {
                    permissionHelper.requestPermissions((String[]) missingPermissions.toArray(new String[0]), 2020);
                    this.permissionRequested = true;

                    this.getString(R.string.task_permission_save_reason, this.getString(R.string.task_string_record));
                }

            }
        } else if (id == R.id.discard) {
            // Discard shows a non-cancelable dialog stored in dialog, which onSaved later
            // dismisses, and tears down the controls straight away.
            View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_recording_not_saved, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(contentView);
            builder.setNegativeButton(R.string.task_button_cancel, new ActionClickListener(this, 0));
            builder.setCancelable(false);
            dialog = builder.create();
            showDialog(this.dialog);
            hideControls();
        } else if (id == R.id.stop) {
            // Stop passes no action: when idle nothing happens, and while recording the
            // confirmation dialog's listener decides.
            confirmExit(null);
        } else if (id == R.id.bitrate_text || id == R.id.sample_rate_text || id == R.id.format_text) {
            showSettingsDialog();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_recording, menu);
        recordMenuItem = menu.getItem(0);
        // Posted to the record button's message queue, so ActivityRunnable(this, 1) runs after
        // this method returns and recordMenuItem is set.
        recordButton.post(new ActivityRunnable(this, 1));
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // The item with id history opens the same settings dialog as tapping a settings label.
        if (menuItem.getItemId() == R.id.history) {
            showSettingsDialog();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Detaches from the shared recorder. It drops the engine's listener and output path, cancels
     * the engine and stops its thread, logging any errors. It then clears every registered
     * listener, ends the pulse and undoes the session setup.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        AudioRecorder audioRecorder = this.recorder;
        RecorderEngine engine = audioRecorder.engine;
        engine.listener = null;
        engine.outputFilePath = null;
        engine.cancel();
        try {
            engine.stopRecordingThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
        audioRecorder.listeners.clear();
        if (pulseAnimator != null) {
            pulseAnimator.end();
        }
        unregisterReceiver();
    }

    /**
     * Any error code resets the screen and undoes the session setup; the message is not displayed.
     */
    @Override
    public final void onError(int code, String message) {
        resetUi();
        unregisterReceiver();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * On a grant, starts only if this activity made the request, and clears permissionRequested
     * first. On a denial, shows a non-cancelable explanation whose OK button gets the permission
     * array through DialogClickListener(0, ...).
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2020) {
            String[] requiredPermissions = new String[]{"android.permission.RECORD_AUDIO"};
            PermissionHelper permissionHelper = this.permissionHelper;
            ArrayList missingPermissions = new ArrayList();
            String permission = requiredPermissions[0];
            if (androidx.core.content.ContextCompat.checkSelfPermission(permissionHelper.activity, permission) != 0) {
                missingPermissions.add(permission);
            }
            if (missingPermissions.isEmpty()) {
                if (this.permissionRequested) {
                    this.permissionRequested = false;
                    checkNotificationAndStart();
                }
            } else {
                new AlertDialog.Builder(this).setMessage(R.string.task_permission_set_reason).setNegativeButton(R.string.task_button_cancel, null).setPositiveButton(R.string.task_button_ok, new DialogClickListener(0, this, requiredPermissions)).setCancelable(false).show();
            }
        }
    }

    /**
     * Can be called more than once. The receiver is unregistered only while its field is non-null,
     * and the keep-screen-on flag is cleared each time. The wake lock is released only if held,
     * then nulled so that startRecordingSession creates a new one.
     */
    public void unregisterReceiver() {
        ConnectivityReceiver connectivityReceiver = this.batteryReceiver;
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            this.batteryReceiver = null;
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DualResult wakeLockHolder = this.wakeLockHolder;
        if (wakeLockHolder != null) {
            try {
                if (((PowerManager.WakeLock) wakeLockHolder.wakeLock) != null && ((PowerManager.WakeLock) wakeLockHolder.wakeLock).isHeld()) {
                    ((PowerManager.WakeLock) wakeLockHolder.wakeLock).release();
                    wakeLockHolder.wakeLock = null;
                }
            } catch (Exception e) {
                // Release failures are only logged; the wakeLock field then keeps its old value.
                e.printStackTrace();
            }
        }


    }


}
