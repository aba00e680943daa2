/*
 * Keeps the play-state icons in step with the player through the PlaybackLifecycle callbacks.
 * Pausing sets one image resource and starting sets another. Each callback updates the main play
 * button and also the speed and trim dialog icons when they exist. The two methods must cover the
 * same three views, or one icon would be left showing the wrong state.
 */
package app.ui.listener;

import android.widget.ImageView;

import media.player.PlaybackLifecycle;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.TaskTracksActivity;

public final class PlaybackIconListener implements PlaybackLifecycle {
   public final TaskTracksActivity activity;


   public PlaybackIconListener(TaskTracksActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onPause() {
      TaskTracksActivity activity = this.activity;
      activity.playButton.setImageResource(2131231118);
      ImageView speedIcon = activity.speedDialogPlayIcon;
      // The dialog icons may be null and are skipped then, while playButton is used without a
      // check and must already be set.
      if(speedIcon != null) {
         speedIcon.setImageResource(2131231118);
      }

      ImageView trimIcon = activity.trimDialogPlayIcon;
      if(trimIcon != null) {
         trimIcon.setImageResource(2131231118);
      }

   }

   @Override
   public final void onStart() {
      TaskTracksActivity activity = this.activity;
      // These are the same three views as onPause but with the other image resource.
      activity.playButton.setImageResource(2131231119);
      ImageView speedIcon = activity.speedDialogPlayIcon;
      if(speedIcon != null) {
         speedIcon.setImageResource(2131231119);
      }

      ImageView trimIcon = activity.trimDialogPlayIcon;
      if(trimIcon != null) {
         trimIcon.setImageResource(2131231119);
      }

   }
}
