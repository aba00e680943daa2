package app.media2;

import android.app.Activity;

import app.ui.ActivityHelper;

/**
 * The rate prompt's onRated when it is opened from settings (kind 0): a rating below the store
 * threshold leads to the feedback form, as ActivityTask does for the prompt after an export.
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
        ActivityHelper.getInstance();
        ActivityHelper.attach(activity);
    }
}
