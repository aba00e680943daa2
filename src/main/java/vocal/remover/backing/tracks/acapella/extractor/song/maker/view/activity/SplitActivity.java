/*
 * Segment editor where the user selects segments in a MixSeekGroupView, cuts them at the playhead
 * or deletes them, then splits the result with a background SplitTask. All setup is done in
 * onCreate; the three init hooks are left empty. The Split and Revert menu items start disabled,
 * and Revert's enabled state decides whether leaving the screen asks for confirmation first.
 * Splitting shows a progress dialog that is built once, and it marks the shared SplitSession as
 * processing.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import app.dispatch.ActionRunnable;

import audio.util.AppSdkCore;

import app.listeners.BillingClientWrapper;

import compat.ColorResolver;

import app.player.listener.ViewClickListener;

import app.media2.Analytics;

import app.task2.SplitSession;
import app.task2.TaskHolder;

import app.ui.listener.ComponentHolder;
import app.ui.listener.LayoutListener;
import app.ui.listener.SplitDialogListener;
import app.ui.listener.SplitTask;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import dialog.ActivityDialogBuilder;
import dialog.AppDialog;

import java.util.List;

import app.mix.AudioClip;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.mix.MixSeekGroupView;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.BaseViewModel;

public class SplitActivity extends BaseEditActivity<BaseViewModel> implements View.OnClickListener {
    public static final int NO_VALUE = 0;

    public BillingClientWrapper editHelper;
    public MixSeekGroupView mixView;
    public View cancelView, applyView;
    public TextView progressText;
    public AppDialog progressDialog;
    public SplitTask splitTask;
    public MenuItem splitMenuItem, revertMenuItem;

    // Leaves the screen without the unsaved-changes prompt.
    public static void invokeBackPressed(SplitActivity activity) {
        callSuperOnBackPressed(activity);
    }

    /**
     * Static bridge to the private superOnBackPressed, so it can be reached through an activity
     * reference.
     */
    public static void callSuperOnBackPressed(SplitActivity activity) {
        activity.superOnBackPressed();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_split;
    }

    @Override
    public final void initEvents() {
    }

    @Override
    public final void initViews() {
    }

    @Override
    public final void initData() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel clears the current selection and pauses playback; Apply removes the selected
        // item.
        if (id == R.id.btnCancel) {
            mixView.groupView.clearSelection();
            mixView.playback.pause();
        } else if (id == R.id.btnApply) {
            mixView.deleteSelectedItem();
        } else if (id == R.id.cut) {
            // Cuts the selected segment in two at the playhead.
            mixView.groupView.splitSelectedItem();
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.song_segmentation);
        toolbar.setNavigationOnClickListener(new ViewClickListener(this, 6));
        mixView = findViewById(R.id.mixView);
        cancelView = findViewById(R.id.btnCancel);
        applyView = findViewById(R.id.btnApply);
        cancelView.setOnClickListener(this);
        applyView.setOnClickListener(this);
        findViewById(R.id.cut).setOnClickListener(this);
        mixView.setOnMixDataStateChangeListener(new ComponentHolder(this, 2));
        // The layout listener is attached after the views are found, so it sees the mix view once
        // it has been laid out.
        mixView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, 0));
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_split, menu);
        splitMenuItem = menu.findItem(R.id.menuSplit);
        // Both editing actions start disabled, and the settings item is hidden on this screen.
        splitMenuItem.setEnabled(false);
        revertMenuItem = menu.findItem(R.id.menuRevert);
        revertMenuItem.setEnabled(false);
        menu.findItem(R.id.menuSetting).setVisible(false);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menuSplit) {
            // Premium users split at once; others first see an interstitial, with ActionRunnable
            // variant 17 passed to the ad call.
            if (AppSdkCore.isPremium()) {
                startSplitTask();
            } else {
                Analytics.tracker.showInterstitial(this, new ActionRunnable(this, 17), R.string.ad_id_interstitial_edit, "edit_split");
            }
        } else if (itemId == R.id.menuRevert) {
            final ActivityDialogBuilder alertDialogBuilder = new ActivityDialogBuilder(this);
            // The message is filled in with the string whose id mixView.getEditStackNameId()
            // returns.
            alertDialogBuilder.setMessage(String.format(getString(R.string.confirm_cancel_last_operation), getString(mixView.getEditStackNameId())));
            showDialog(alertDialogBuilder.setPositiveButton(R.string.ok, new SplitDialogListener(this, 0)).setNegativeButton(R.string.cancel, null).create());
        }
        return true;
    }

    /**
     * Does nothing when getMixEditData returns null; the list must hold at least one clip, because
     * the first clip's path is read.
     */
    public final void startSplitTask() {
        final List<AudioClip> segments = mixView.getMixEditData();
        if (segments != null) {
            // Created once and reused; it cannot be dismissed by back or an outside tap, only by
            // its cancel button.
            if (progressDialog == null) {
                LayoutInflater inflater = LayoutInflater.from(this);
                View progressView = inflater.inflate(R.layout.dialog_progress, null);
                progressText = progressView.findViewById(R.id.tv_number);
                progressDialog = new ActivityDialogBuilder(this)
                        .setView(progressView)
                        .setNegativeButton(R.string.cancel, new SplitDialogListener(this, 2))
                        .setCancelable(false)
                        .create();
            }

            // The progress text is cleared on every run so an old value is not shown.
            progressText.setText("");
            progressDialog.setMessage(getString(R.string.apply_change));
            showDialog(progressDialog);
            splitTask = new SplitTask(this);
            splitTask.queue = segments;
            splitTask.flacPath = segments.get(0).path;
            // Uses the shared thread pool instead of the default serial executor.
            splitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            SplitSession worker = TaskHolder.instance;
            // The worker is marked as processing after the task has been started.
            worker.markProcessing();
            return;
        }
    }

    @Override
    public final void onDestroy() {
        final MixSeekGroupView mixView = this.mixView;
        if (mixView != null) {
            mixView.release();
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        mixView.refreshPlayback();
    }

    @Override
    public final void onBackPressed() {
        // revertMenuItem is set in onCreateOptionsMenu; when it is enabled, leaving the screen
        // asks for confirmation first.
        if (revertMenuItem.isEnabled()) {
            final ActivityDialogBuilder alertDialogBuilder = new ActivityDialogBuilder(this);
            alertDialogBuilder.setMessage(R.string.file_edited_quit_confirm);
            showDialog(alertDialogBuilder.setPositiveButton(R.string.ok, new SplitDialogListener(this, 1)).setNegativeButton(R.string.cancel, null).create());
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final int getNavigationBarColor() {
        // Resolves the color from resources with no theme passed.
        return ColorResolver.resolve(this.getResources(), R.color.control_bottom_background_color, null);
    }

    /**
     * Private, so a back press that skips the prompt goes through the static helpers.
     */
    private void superOnBackPressed() {
        super.onBackPressed();
    }
}
