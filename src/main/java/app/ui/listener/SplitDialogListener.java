/*
 * Handles dialog clicks on the split screen. Cancelling stops the FFmpeg processor and every
 * VideoProcessor in its converter, deletes the outputs gathered so far, cancels the task and
 * clears both the activity's reference and the shared processing flag; with no task running it
 * does nothing.
 */
package app.ui.listener;

import android.content.DialogInterface;

import app.download2.FileUtils;
import app.media3.MediaConverter;
import app.media3.VideoProcessor;
import app.task2.FfmpegProcessor;
import app.task2.TaskHolder;

import java.io.File;
import java.util.ArrayList;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SplitActivity;

/**
 * Action 0 reverts the last edit, 1 runs back handling, and any other value cancels a running split.
 */
public final class SplitDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final SplitActivity activity;

    public SplitDialogListener(
            final SplitActivity activity,
            final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        switch (action) {
            case 0:
                this.activity.mixView.undo();
                return;
            case 1:
                SplitActivity.invokeBackPressed(this.activity);
                return;
            default:
                final SplitActivity splitActivity = this.activity;
                final SplitTask splitTask = splitActivity.splitTask;
                if (splitTask != null) {
                    final FfmpegProcessor separator = splitTask.separator;
                    if (separator != null) {
                        // The static enabled flag goes back to true, undoing the false that
                        // SplitTask.doInBackground sets at the start of a run.
                        FfmpegProcessor.enabled = true;
                        separator.finished = true;
                        final MediaConverter converter = separator.converter;
                        converter.cancelled = true;
                        for (final VideoProcessor processor : (ArrayList<VideoProcessor>) converter.target) {
                            processor.cancel();
                        }
                    }
                    final ArrayList outputs = splitTask.outputs;
                    if (outputs != null) {
                        // Every output path collected so far is deleted, including clips that
                        // finished trimming.
                        for (final String path : (ArrayList<String>) outputs) {
                            FileUtils.delete(new File(path));
                        }
                    }
                    splitTask.cancel(true);
                    // The reference must be cleared here because SplitTask.onPostExecute returns
                    // early for a cancelled task and never clears it itself.
                    splitActivity.splitTask = null;
                    TaskHolder.instance.processing.set(false);
                }
                return;
        }
    }
}
