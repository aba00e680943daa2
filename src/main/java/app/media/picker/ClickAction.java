/*
 * Click listener whose action code decides what it does. Code 0 pushes FALSE into the permission
 * checker's state when audio access is not granted. Code 1 logs a home_toolbar event with the
 * view's context. Any other code does nothing.
 */
package app.media.picker;

import android.view.View;

import helper.ActivityHelper;

import app.media2.Globals;
import app.media2.PermissionChecker;

public final class ClickAction implements View.OnClickListener {
    public final int action;

    public ClickAction(int i) {
        this.action = i;
    }

    private final void handleClick(View view) {
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                PermissionChecker permissionChecker = Globals.instance;
                if (!permissionChecker.audioGranted) {
                    ((androidx.lifecycle.MutableLiveData) permissionChecker.state).setValue(Boolean.FALSE);
                    return;
                }
                return;
            case 1:
                ActivityHelper.logEvent(view.getContext(), "home_toolbar");
                return;
            default:
                return;
        }
    }
}
