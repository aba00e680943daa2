/*
 * Dispatches the change-voice activity's dialog buttons by mode. Mode 0 undoes the last edit
 * through the activity's history stack, mode 1 cancels a running voice-change task and its
 * converters, and any other mode leaves editing. The history holds PathPair entries pushed by
 * ChangeVoiceTask; each entry's target is the output file of one edit.
 */
package app.ui.listener;

import android.content.DialogInterface;
import android.os.AsyncTask;

import java.util.ArrayList;

import app.media3.MediaConverter;
import app.media3.VideoProcessor;
import app.task2.FfmpegProcessor;
import app.task2.TaskHolder;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ChangeVoiceActivity;

public final class ChangeVoiceDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ChangeVoiceActivity activity;

    public ChangeVoiceDialogListener(ChangeVoiceActivity act, int mode) {
        this.mode = mode;
        this.activity = act;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ChangeVoiceActivity act = this.activity;
        switch (mode) {
            case 0:
                // When nothing is left to undo, the preview returns to the original input and the
                // undo and process menu items are disabled.
                if (act.history.empty()) {
                    act.undoItem.setEnabled(false);
                    act.processItem.setEnabled(false);
                    act.sourcePath = act.inputPath;
                } else {
                    act.history.pop();
                    if (act.history.empty()) {
                        act.undoItem.setEnabled(false);
                        act.processItem.setEnabled(false);
                        act.sourcePath = act.inputPath;
                    } else {
                        // Otherwise the preview switches to the output of the previous edit, which
                        // is now on top of the stack.
                        act.sourcePath = ((PathPair) act.history.peek()).target;
                    }
                }
                act.previewView.setAudioPath(act.sourcePath);
                return;
            case 1:
                AsyncTask asyncTask = act.changeVoiceTask;
                if (asyncTask != null && !asyncTask.isCancelled()) {
                    ChangeVoiceTask task = act.changeVoiceTask;
                    FfmpegProcessor processor = task.processor;
                    // The processor is null until ChangeVoiceTask.doInBackground creates it. When
                    // it exists, the static enabled flag and its finished flag are set, and each
                    // VideoProcessor of its converter is cancelled, so the ffmpeg work stops along
                    // with the AsyncTask.
                    if (processor != null) {
                        FfmpegProcessor.enabled = true;
                        processor.finished = true;
                        MediaConverter converter = processor.converter;
                        converter.cancelled = true;
                        for (VideoProcessor videoProcessor : (ArrayList<VideoProcessor>) converter.target) {
                            videoProcessor.cancel();
                        }
                    }
                    task.cancel(true);
                }
                // The shared processing flag is cleared even when no task was running.
                TaskHolder.instance.processing.set(false);
                return;
            default:
                ChangeVoiceActivity.exitEditing(act);
                return;
        }
    }
}
