/*
 * Holds the TaskTracksActivity listeners for timer ticks, seeking, format choice, source filtering
 * and trim-range changes, and converts between player time and on-screen time. Timer ticks update
 * the seek slider, the total-time label and, when it is visible, the trim picker. Seek and range
 * events are multiplied by player.speed before they reach the PlaybackController, while the
 * picker's progress is divided by it. Only onSeek reads kind.
 */
package app.ui.listener;

import android.view.View;

import com.google.android.material.slider.Slider;

import app.adapters.SourceFilter;
import slider.SliderListener;
import app.splitter.CommonUtils;
import picker.PickerTimeListener2;
import picker.SeekListener2;
import playback.PlaybackController;
import playback.PlayerListener;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.TaskTracksActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.SuTimePickerWithTimeline;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.EditTrackVM;

public final class TaskTracksCallbacks implements SourceFilter, PickerTimeListener2, PlayerListener, SliderListener, SeekListener2 {
   public final int kind;
   public final TaskTracksActivity activity;


   public TaskTracksCallbacks(TaskTracksActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public void onTimeUpdate(long position, long duration) {
      TaskTracksActivity activity = this.activity;
      // The maximum is set before the value so that the clamp on the next line compares against
      // the new duration.
      activity.seekSlider.setValueTo(duration);
      Slider seekSlider = activity.seekSlider;
      // The position is clamped to the duration, so a position of 5200 with a duration of 5000
      // sets the slider to 5000.
      seekSlider.setValue(Math.min(position, seekSlider.getValueTo()));
      activity.totalTimeText.setText(CommonUtils.formatTime(duration));
      View pickerView = activity.trimPicker;
      // A visibility of 0 is View.VISIBLE, so a hidden or absent picker is left untouched.
      if(pickerView != null && pickerView.getVisibility() == 0) {
         SuTimePickerWithTimeline picker = activity.trimPicker;
         // Player time is divided by speed to get picker time: 20000 ms at speed 2 gives 10000.
         float scaledPosition = activity.player.player.getCurrentPosition() / activity.player.speed;
         if(!picker.dragging) {
            // Progress is a fraction of the picker's length, so 10000 ms over a 40-second picker
            // gives 0.25. It is not written while the user drags, so the thumb stays under the
            // finger.
            picker.progress = scaledPosition / 1000.0F / picker.totalSeconds;
            if(picker.seeking) {
               picker.invalidate();
            } else {
               picker.invalidate();
            }
         }

      }
   }

   @Override
   public void onSeek(int progress, boolean isTracking) {
      switch (this.kind) {
         case 4:
            // The seek happens only on release. Picker time is scaled back to player time, so
            // progress 10000 at speed 1.5 seeks to 15000.
            if(!isTracking) {
               PlaybackController player = this.activity.player;
               player.seekAndPlay((long)(progress * player.speed), true);
            }
            break;
         default:
            if(!isTracking) {
               PlaybackController player = this.activity.player;
               player.seekAndPlay((long)(progress * player.speed), true);
            }
      }
   }

   @Override
   public final void onFormatSelected(int index) {
      TaskTracksActivity activity = this.activity;
      // The index must be valid in both formatNames and formatIcons, which are read as parallel
      // arrays.
      activity.selectedFormatIndex = index;
      String format = activity.selectedFormat = activity.formatNames[index];
      activity.formatText.setText(format);
      activity.formatIcon.setImageResource(activity.formatIcons[index]);
   }

   @Override
   public boolean accept(SourceItem item) {
      // The cast assumes every item offered is a TaskTrack; any other SourceItem throws
      // ClassCastException.
      TaskTrack track = (TaskTrack)item;
      // An item passes only when the view model's track list contains it, matched by the list's
      // equals check.
      return ((EditTrackVM)this.activity.viewModel).trackList.contains(track);
   }

   @Override
   public void onRangeChanged(float start, float end, boolean fromUser, boolean released) {
      TaskTracksActivity activity = this.activity;
      // The window changes only on release. Start and end arrive in seconds and are turned into
      // scaled milliseconds: start 2.5 and end 10 at speed 2 become 5000 and 20000.
      if(released) {
         PlaybackController player = activity.player;
         float speed = player.speed;
         player.setWindow((long)(start * 1000.0F * speed), (long)(end * 1000.0F * speed), true, fromUser);
      }
   }
}
