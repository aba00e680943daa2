/*
 * Turns mix-view and slider events into state changes on TrackEditActivity. Edit-state changes
 * enable the save item, show first-time tips and a guide overlay once, and enable the tools, undo
 * and actions. Step counts drive undo and discard. A loaded mix item fills the speed, start and
 * end actions from the item, or resets them to defaults when nothing is selected. Only
 * onSliderChanged reads kind.
 */
package app.ui.listener;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import app.callbacks.EditListener;
import app.listeners.BillingClientWrapper;
import app.mix.MixItem;
import app.mix.MixItemListener;
import app.player.listener.ViewClickListener;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.TrackEditActivity;

public final class TrackEditCallbacks implements MixItemListener, EditListener {
   public final int kind;
   public final TrackEditActivity activity;


   public TrackEditCallbacks(TrackEditActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void setToolsEnabled(boolean enabled) {
      TrackEditActivity activity = this.activity;
      View[] toolViews = activity.toolViews;

      // Each tool view is toggled through the activity's setViewEnabled helper, not through
      // View.setEnabled directly.
      for(View view : toolViews) {
         TrackEditActivity.setViewEnabled(activity, view, enabled);
      }

   }

   @Override
   public final void onEditStateChanged(boolean enabled) {
      TrackEditActivity activity = this.activity;
      MenuItem saveItem = activity.saveItem;
      if(saveItem != null) {
         saveItem.setEnabled(enabled);
         // The tips are built only while billingClient is null, and it is assigned right away, so
         // they are shown once per activity instance at most.
         if(enabled && activity.billingClient == null) {
            BillingClientWrapper tips = new BillingClientWrapper(activity);
            activity.billingClient = tips;
            tips.addTip("edit_undo", 2131361886, 2131886622, 0);
            tips.addTip("edit_save", 2131361877, 2131886620, 0);
            // The tips are anchored to the window's decor view, which is why they are shown only
            // after both have been added.
            tips.show(activity.getWindow().getDecorView());
         }
      }

      // isFirstEdit is cleared before the guide is inflated, so the overlay is added at most once
      // even if the edit state flips again.
      if(enabled && activity.isFirstEdit) {
         activity.isFirstEdit = false;
         // The guide is inflated against mixSeekGroup without attaching to it, then added full
         // screen with -1 (MATCH_PARENT) for both width and height.
         View guideView = LayoutInflater.from(activity).inflate(2131558618, activity.mixSeekGroup, false);
         guideView.findViewById(2131362004).setOnClickListener(new ViewClickListener(guideView, 9));
         activity.addContentView(guideView, new FrameLayout.LayoutParams(-1, -1));
      }

   }

   @Override
   public final void onSliderChanged(Object value) {
      float seconds;
      TrackEditActivity activity;
      // Kinds 0 and default share the fade-out branch. Values for kinds 0 and 2 are Integer
      // milliseconds turned into seconds, so 1500 becomes 1.5. Kind 1 expects a Float. A value of
      // the wrong boxed type throws ClassCastException.
      switch (this.kind) {
         case 0:
         default:
            seconds = (float)((Integer)value).intValue() / 1000.0F;
            activity = this.activity;
            activity.mixSeekGroup.setSelectedItemFadeOut(seconds);
            TrackEditActivity.updateEndTimeAction(activity, seconds);
            break;
         case 1:
            Float volume = (Float)value;
            activity = this.activity;
            // The same Float goes to the selected item's volume and to updateSpeedAction.
            activity.mixSeekGroup.setSelectedItemVolume(volume.floatValue());
            TrackEditActivity.updateSpeedAction(activity, volume.floatValue());
            break;
         case 2:
            seconds = (float)((Integer)value).intValue() / 1000.0F;
            activity = this.activity;
            activity.mixSeekGroup.setSelectedItemFadeIn(seconds);
            TrackEditActivity.updateStartTimeAction(activity, seconds);
      }

   }

   @Override
   public final void onSelectionCountChanged(int count) {
      MenuItem discardItem = this.activity.discardItem;
      if(discardItem != null) {
         // Discard is enabled only for a count above zero, and since setStepCount passes the step
         // count here, it follows the number of edit steps.
         discardItem.setEnabled(count > 0);
      }

   }

   // The mix view's events as this screen uses them: edit steps make undo and discard available,
   // items in the mix make it savable, and the playhead on the selected clip changes nothing here.
   @Override
   public final void setStepCount(int steps) {
      setUndoEnabled(steps > 0);
      onSelectionCountChanged(steps);
   }

   @Override
   public final void onStepCountChanged(int steps) {
      setStepCount(steps);
   }

   @Override
   public final void setHasItems(boolean hasItems) {
      onEditStateChanged(hasItems);
   }

   @Override
   public final void setHasData(boolean selectedAtPlayhead) {
   }

   @Override
   public final void setUndoEnabled(boolean enabled) {
      TrackEditActivity activity = this.activity;
      TrackEditActivity.setViewEnabled(activity, activity.undoView, enabled);
   }

   @Override
   public final void onMixItemLoaded(boolean selected, MixItem item, int[] bounds) {
      TrackEditActivity activity = this.activity;
      View[] actionViews = activity.actionViews;

      // Each action view is enabled only while an item is selected.
      for(View view : actionViews) {
         TrackEditActivity.setViewEnabled(activity, view, selected);
      }

      // The item and bounds are stored even when nothing is selected.
      activity.trackInfo = item;
      activity.rangeBounds = bounds;
      // A selected item shows its own scale, fade-in and fade-out, while no selection resets the
      // actions to 1.0, 0 and 0.
      if(selected) {
         TrackEditActivity.updateSpeedAction(activity, item.scale);
         TrackEditActivity.updateStartTimeAction(activity, item.fadeIn);
         TrackEditActivity.updateEndTimeAction(activity, item.fadeOut);
      } else {
         TrackEditActivity.updateSpeedAction(activity, 1.0F);
         TrackEditActivity.updateStartTimeAction(activity, 0.0F);
         TrackEditActivity.updateEndTimeAction(activity, 0.0F);
      }

   }
}
