/*
 * Keeps a recording notification in step with the shared recorder held in RecorderHolder, and
 * drives that recorder from start intents. Each start intent carries an int "action_key". Action 1
 * refreshes the notification and registers this service as a recording listener. Action 2 toggles
 * recording, action 3 builds the waveform, and action 4 unregisters and drops the foreground
 * notification. Once registered, the start and pause callbacks refresh the notification, and a
 * save unregisters and stops foreground, so a later action 1 is needed to attach again.
 */
package com.dorvirix.recorder.service;

import recorder.RecordingListener;

import recording.AudioRecorder;
import recording.RecorderHolder;

import app.core.TaskHelper;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorvirix.recorder.VoiceRecorderActivity;

import java.io.File;

public class AudioRecorderService extends Service implements RecordingListener {
    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not offered, so clients can only reach the service through start intents.
        return null;
    }

    @Override
    public final void onDestroy() {
        // Unregistering here stops the long-lived shared recorder from calling back into a
        // destroyed service.
        RecorderHolder.recorder.listeners.remove(this);
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing extra reads as 0, which matches no branch, so the intent is ignored.
            int action = intent.getIntExtra("action_key", 0);
            if (action == 1) {
                AudioRecorder ar = RecorderHolder.recorder;
                // The notification is shown only while the recorder has an encoder; isRecording()
                // picks which state it shows.
                if (ar.encoder != null) {
                    TaskHelper.showRecordingNotification(this, ar.isRecording(),
                            new Intent(this, VoiceRecorderActivity.class));
                }
                ar.listeners.add(this);
            } else if (action == 2) {
                RecorderHolder.recorder.toggleRecording();
            } else if (action == 3) {
                RecorderHolder.recorder.buildWaveform();
            } else if (action == 4) {
                RecorderHolder.recorder.listeners.remove(this);
                // Passing true also removes the notification along with leaving the foreground
                // state.
                stopForeground(true);
            }
        }
        // The start mode returned is whatever the Service superclass returns.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public final void onStarted() {
        AudioRecorder ar = RecorderHolder.recorder;
        // Start and pause share this refresh so the notification follows every change of
        // isRecording().
        if (ar.encoder != null) {
            TaskHelper.showRecordingNotification(this, ar.isRecording(),
                    new Intent(this, VoiceRecorderActivity.class));
        }
    }

    @Override
    public final void onPaused() {
        AudioRecorder ar = RecorderHolder.recorder;
        if (ar.encoder != null) {
            TaskHelper.showRecordingNotification(this, ar.isRecording(),
                    new Intent(this, VoiceRecorderActivity.class));
        }
    }

    @Override
    public final void onStopped() {
    }

    @Override
    public final void onProgress(short maxAmplitude, long precisionMs, long durationMs) {
    }

    @Override
    public final void onError(int what, String message) {
    }

    @Override
    public final void onSaved(File file, long sizeBytes, long durationMs) {
        // After a save the service detaches itself and drops its notification, mirroring action 4.
        RecorderHolder.recorder.listeners.remove(this);
        stopForeground(true);
    }
}
