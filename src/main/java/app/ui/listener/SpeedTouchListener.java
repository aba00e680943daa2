/*
 * Applies a new playback speed when the user releases the speed dialog's slider, then shows that
 * speed in the subtitle as text such as "x1.5".
 */
package app.ui.listener;

import com.google.android.material.slider.Slider;

import app.audioplayer.PlaybackControl;
import playback.PlaybackController;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.TaskTracksActivity;

public final class SpeedTouchListener implements Slider.OnSliderTouchListener {
   public final TaskTracksActivity activity;


   public SpeedTouchListener(TaskTracksActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onStartTrackingTouch(Slider slider) {
   }

   @Override
   public final void onStopTrackingTouch(Slider slider) {
      TaskTracksActivity activity = this.activity;
      // The speed is read from the activity's speed dialog slider, not from the slider passed to
      // this method.
      float speed = activity.speedDialogSlider.getValue();
      PlaybackController player = activity.player;
      PlaybackControl audioPlayer = player.player;
      // Skipped when there is no audio player or the speed is unchanged, but the label below is
      // still refreshed.
      if(audioPlayer != null && player.speed != speed) {
         player.speed = speed;
         audioPlayer.setSpeed(speed);
         // Re-seeks to the current position measured from windowStart, so playback resumes in
         // place after the speed change: a position of 15000 with windowStart 5000 posts a seek to
         // 10000.
         player.postSeek(player.player.getCurrentPosition() - player.windowStart);
      }

      String speedText = "x" + speed;
      activity.subtitleText.setText(speedText);
   }
}
