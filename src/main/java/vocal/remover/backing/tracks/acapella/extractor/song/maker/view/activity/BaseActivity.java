/*
 * Base for the app's screens. onCreate paints a four-colour gradient background, sets the layout,
 * then calls initViews, initData and initEvents in that order and pushes the activity onto
 * PendingTaskStack, which onDestroy undoes. inBackground is cleared in onStart and onResume and
 * set in onStop, and it gates dialog handling. onStart and onStop also keep TaskHolder.session in
 * step. Coming forward clears the session's background flag and pending update and stops an idle
 * service; going back during processing hands the session to resume.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import app.dispatch.ActionRunnable;

import compat.ColorResolver;
import compat.ResourceDefaults;

import app.media2.PendingTaskStack;

import app.task2.SplitSession;
import app.task2.TaskHolder;

import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;

import com.dorvirix.billing.ManageProfessionalActivity;
import com.dorvirix.common.BaseRootActivity;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.App;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.service.EditTaskService;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.BaseViewModel;

public abstract class BaseActivity<VM extends BaseViewModel> extends BaseRootActivity {

    public VM viewModel;
    public boolean inBackground;
    public Dialog pendingDialog;

    /**
     * While in the background, the dialog is kept as pendingDialog instead of being dismissed, and
     * onStart posts a runnable when one is waiting. A later call overwrites an earlier pending
     * dialog.
     */
    public final void dismissDialog(Dialog dialog) {
        if (inBackground) {
            pendingDialog = dialog;
        } else {
            if (dialog != null && dialog.isShowing() && !isFinishing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void showDialog(Dialog dialog) {
        // Unlike dismissDialog, a show request made in the background is dropped, not deferred.
        if (dialog != null && !dialog.isShowing() && !isFinishing() && !inBackground) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // ManageProfessionalActivity gets no gradient. getGradientColors here returns four
        // colours, so the gradient applies unless a subclass returns an empty array.
        if (!(this instanceof ManageProfessionalActivity)) {
            int[] colors = getGradientColors(getResources());
            if (colors.length != 0) {
                GradientDrawable gd = new GradientDrawable();
                gd.setShape(GradientDrawable.RECTANGLE);
                gd.setColors(colors);
                gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                getWindow().getDecorView().setBackground(gd);
            }
        }
        int id = getLayoutId();
        if (id != 0) setContentView(id);
        // The layout is set before super.onCreate, and the init hooks run after it, so initViews
        // can find the layout's views.
        super.onCreate(savedInstanceState);
        initViews();
        initData();
        initEvents();
        PendingTaskStack.INSTANCE.stack.push(this);
    }

    @Override
    public void onDestroy() {
        // Drops the pending dialog reference before teardown.
        pendingDialog = null;
        super.onDestroy();
        PendingTaskStack.INSTANCE.stack.remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        inBackground = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        inBackground = false;
        if (pendingDialog != null) {
            runOnUiThread(new ActionRunnable(this, 13));
        }
        SplitSession session = TaskHolder.session;
        session.inBackground.set(false);
        // Any update waiting on the session handler is removed and the reference cleared.
        if (session.pendingUpdate != null) {
            session.handler.removeCallbacks(session.pendingUpdate);
            session.pendingUpdate = null;
        }
        // A service still marked started while no processing runs is stopped through action 2. The
        // flag is cleared at once, without waiting for the service.
        if (session.serviceStarted.get() && !session.processing.get()) {
            EditTaskService.cancelTask(this);
            session.serviceStarted.set(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        inBackground = true;
        SplitSession session = TaskHolder.session;
        // The session is marked in the background and resume is called with this activity only
        // while processing runs and the app's adapter has no current entry.
        if (session.processing.get() && App.sharedInstance.adapter.current() == null) {
            session.inBackground.set(true);
            session.resume(this);
        }
    }

    public int[] getGradientColors(Resources resources) {
        Object defaults = ResourceDefaults.INSTANCE;
        int c1 = ColorResolver.getColor(resources, R.color.chord_color_top, null);
        int c2 = ColorResolver.getColor(resources, R.color.chord_color_left_bottom, null);
        int c3 = ColorResolver.getColor(resources, R.color.chord_color_center_bottom, null);
        int c4 = ColorResolver.getColor(resources, R.color.chord_color_right_bottom, null);
        return new int[]{c1, c2, c3, c4};
    }

    @Override
    public boolean isLightMode() {
        // 检测系统是否处于深色模式
        int currentNightMode = getResources().getConfiguration().uiMode
            & Configuration.UI_MODE_NIGHT_MASK;
        // Any night mode other than UI_MODE_NIGHT_YES, including undefined, counts as light.
        return currentNightMode != Configuration.UI_MODE_NIGHT_YES;
    }

    @Override
    public int getNavigationBarColor() {
        return getResources().getColor(R.color.chord_color_right_bottom);
    }

    @Override
    public int getStatusBarColor() {
        return getResources().getColor(R.color.chord_color_top);
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initData();

    public abstract void initEvents();
}
