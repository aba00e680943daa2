/*
 * Runnable that attaches a FragmentActivity to the ActivityHelper singleton when run. The mode
 * picks a switch branch, but every mode, including 0, does the same attach.
 */
package app.media2;

import androidx.fragment.app.FragmentActivity;

import app.ui.ActivityHelper;

public final class ActivityTask implements Runnable {
    public final int mode;
    public final FragmentActivity activity;

    public ActivityTask(FragmentActivity fragmentActivity, int i) {
        this.mode = i;
        this.activity = fragmentActivity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ActivityHelper helper = ActivityHelper.getInstance();
                // Calling getClass dereferences the singleton, so a null instance throws
                // NullPointerException before attach runs.
                helper.getClass();
                ActivityHelper.attach(this.activity);
                return;
            default:
                ActivityHelper helper2 = ActivityHelper.getInstance();
                helper2.getClass();
                ActivityHelper.attach(this.activity);
                return;
        }
    }
}
