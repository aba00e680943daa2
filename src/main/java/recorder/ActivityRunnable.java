/*
 * Runs one of two actions on the recorder activity, picked by mode: mode 0 closes the activity,
 * and any other mode builds a billing prompt and shows it on the window's decor view.
 */
package recorder;

import android.view.View;

import app.listeners.BillingClientWrapper;

import com.dorvirix.recorder.VoiceRecorderActivity;

public final class ActivityRunnable implements Runnable {
    public final VoiceRecorderActivity activity;
    public final int mode;

    public ActivityRunnable(VoiceRecorderActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                activity.finish();
                break;
            default:
                final VoiceRecorderActivity that = activity;
                // pendingTask is set before load and show, so running this again while it is
                // non-null shows no second prompt.
                if (that.pendingTask == null) {
                    final BillingClientWrapper billingWrapper = new BillingClientWrapper(that);
                    that.pendingTask = billingWrapper;
                    String offer = "record_config";
                    billingWrapper.load(offer, 2131361879, 2131886617, 0);
                    final View decorView = that.getWindow().getDecorView();
                    billingWrapper.show(decorView);
                }
                break;
        }
    }
}
