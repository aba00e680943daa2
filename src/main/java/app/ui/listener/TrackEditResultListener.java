/*
 * Adds the source item that a launched screen returns to the track editor. Only an OK result that
 * carries data is handled.
 */
package app.ui.listener;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.TrackEditActivity;

public final class TrackEditResultListener implements ActivityResultCallback<ActivityResult> {
   public final TrackEditActivity activity;


   public TrackEditResultListener(TrackEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onActivityResult(ActivityResult result) {
      TrackEditActivity activity = this.activity;
      // Cancelled results and results with no data are ignored.
      if(result.getResultCode() == Activity.RESULT_OK) {
         Intent data = result.getData();
         if(data != null) {
            // The extra under key "k_data" is cast to SourceItem, so that screen must put a
            // SourceItem there; if the key is absent, getParcelableExtra yields null, which is
            // passed on unchecked.
            activity.addSourceItem((SourceItem)data.getParcelableExtra("k_data"));
         }
      }

   }
}
