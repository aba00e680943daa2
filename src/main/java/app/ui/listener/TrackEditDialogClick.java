/*
 * Handles a dialog button for TrackEditActivity. Kind 0 deletes the selected mix item, and kind 1
 * runs the activity's superBackPressed. Every other kind stops a running load task: it flags the
 * encoder and its converter as finished and cancelled, cancels each video processor, cancels the
 * task, clears the activity's reference and deletes the output file when a path is set.
 */
package app.ui.listener;

import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;

import app.download2.FileUtils;
import app.media3.MediaConverter;
import app.media3.VideoProcessor;
import app.task2.FfmpegProcessor;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.TrackEditActivity;

public final class TrackEditDialogClick implements DialogInterface.OnClickListener {
   public final int kind;
   public final TrackEditActivity activity;


   public TrackEditDialogClick(TrackEditActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch (this.kind) {
         case 0:
            this.activity.mixSeekGroup.deleteSelectedItem();
            break;
         case 1:
            TrackEditActivity.superBackPressed(this.activity);
            break;
         default:
            TrackEditActivity activity = this.activity;
            TrackMixTask task = activity.loadTask;
            if(task != null) {
               FfmpegProcessor processor = task.encoder;
               if(processor != null) {
                  // FfmpegProcessor.enabled is static, so this write is seen by every processor,
                  // not only this task's encoder.
                  FfmpegProcessor.enabled = true;
                  processor.finished = true;
                  MediaConverter converter = processor.converter;
                  converter.cancelled = true;
                  // The converter's target is cast unchecked to a list of VideoProcessor, and each
                  // entry is cancelled in turn.
                  for(VideoProcessor videoProcessor : (ArrayList<VideoProcessor>)converter.target) {
                     videoProcessor.cancel();
                  }
               }

               // The encoder's flags are set before the task is cancelled, and loadTask is then
               // cleared so that this branch does nothing if it runs again.
               task.cancel(true);
               activity.loadTask = null;
               if(activity.outputPath != null) {
                  // The partial output is removed only when outputPath is set; the path itself is
                  // not cleared.
                  FileUtils.delete(new File(activity.outputPath));
               }
            }
      }

   }
}
