/*
 * Serves one HomeActivity as both a permission-request result callback and a Boolean observer,
 * with the constructor's kind choosing what the observer does. Permission results always go to the
 * activity's onPermissionsResult. As an observer, kind 1 forwards each value to
 * HomeActivity.onStatusChanged, and any other kind starts the consent flow only when the value is
 * true.
 */
package app.ui.listener;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;

import com.google.android.ump.UserMessagingPlatform;

import java.util.Map;

import app.firebase.ConsentFormDismissListener;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.HomeActivity;

public final class HomeCallback implements ActivityResultCallback<Map<String, Boolean>>, Observer<Boolean> {
   public final int kind;
   public final HomeActivity activity;


   public HomeCallback(HomeActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public void onActivityResult(Map<String, Boolean> result) {
      // The per-permission map is not read here, so the activity's handler must work out the grant
      // state for itself.
      this.activity.onPermissionsResult();
   }

   @Override
   public void onChanged(Boolean value) {
      // Kind 1 forwards every value, whether true or false; every other kind ignores false.
      switch (this.kind) {
         case 1:
            HomeActivity.onStatusChanged(this.activity, value);
            break;
         default:
            if(value) {
               ConsentFormDismissListener listener = new ConsentFormDismissListener();
               // The messaging library decides whether a form is needed, so this can finish
               // without showing anything.
               UserMessagingPlatform.loadAndShowConsentFormIfRequired(this.activity, listener);
            }
      }

   }
}
