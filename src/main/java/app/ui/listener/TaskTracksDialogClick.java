/*
 * Handles a dialog button for TaskTracksActivity by putting back stored settings. Kind 0 reapplies
 * the stored trim start and end to the player window. Every other kind applies the stored
 * savedSpeed in the same way that SpeedTouchListener applies a slider speed, then refreshes the
 * speed label.
 */
package app.ui.listener;

import android.content.DialogInterface;

import app.audioplayer.PlaybackControl;
import playback.PlaybackController;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.TaskTracksActivity;

public final class TaskTracksDialogClick implements DialogInterface.OnClickListener {
   public final int kind;
   public final TaskTracksActivity activity;


   public TaskTracksDialogClick(TaskTracksActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch (this.kind) {
         case 0: {
            TaskTracksActivity activity = this.activity;
            // The activity's stored trimStart and trimEnd replace whatever window the player
            // currently has.
            activity.player.setWindow(activity.trimStart, activity.trimEnd, false, false);
            break;
         }
         default: {
            TaskTracksActivity activity = this.activity;
            // savedSpeed is used rather than the speed dialog slider's current value.
            float speed = activity.savedSpeed;
            PlaybackController player = activity.player;
            PlaybackControl audioPlayer = player.player;
            // Nothing changes without an audio player or when the speed is already equal, though
            // the label is still rewritten.
            if(audioPlayer != null && player.speed != speed) {
               player.speed = speed;
               audioPlayer.setSpeed(speed);
               // The re-seek keeps the same window-relative position under the new speed.
               player.postSeek(player.player.getCurrentPosition() - player.windowStart);
            }

            String speedText = "x" + speed;
            activity.subtitleText.setText(speedText);
         }
      }

   }
}
