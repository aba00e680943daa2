package app.media2;

import android.app.Activity;

/**
 * Told when the user has rated from the rate prompt (kind 0: from settings); the next screen start
 * then checks whether to thank the user (Analytics.checkRatePrompt).
 */
public final class RateCallback implements Runnable
{
    public final Activity activity;
    public final int kind;

    public RateCallback(Activity activity, int kind)
    {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run()
    {
        Analytics.rateDialogPending = true;
    }
}
