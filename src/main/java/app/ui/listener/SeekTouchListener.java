/*
 * Seeks the activity's player once the user lets go of the seek slider. Nothing happens while the
 * thumb is being dragged.
 */
package app.ui.listener;

import com.google.android.material.slider.Slider;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.TaskTracksActivity;

public final class SeekTouchListener implements Slider.OnSliderTouchListener {
   public final TaskTracksActivity activity;


   public SeekTouchListener(TaskTracksActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onStartTrackingTouch(Slider slider) {
   }

   @Override
   public final void onStopTrackingTouch(Slider slider) {
      // The float slider value is cast to long, which drops the fraction: 1234.7 becomes 1234.
      this.activity.player.seekTo((long)slider.getValue());
   }
}
