/*
 * Hosts the result screen of a split session. It watches the shared session state in TaskHolder,
 * swaps content fragments in R.id.fl_content, and puts the result interstitial placement in front
 * of the export and back actions. Fragments are added through replaceFragment with their class
 * simple name as tag, which is how removeResultFragment later finds the export fragment. The
 * export menu item stays hidden while the state is null or 0, and openNextPage shows it again.
 * confirmLeave checks storage first, then navigateToStep chooses between the result page and the
 * help page.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import app.ads.AdListenerAdapter;
import app.ads.AdConstants;
import app.ads.ImpressionRecorder;
import dialog.ActivityDialogBuilder;
import app.callbacks.DismissListener;
import app.download2.AppExecutors;
import helper.ActivityHelper;
import app.listeners.CallbackDispatcher;
import app.media.picker.ExportFragment;
import app.media.picker.HelpFragment;
import app.media.picker.ResultFragment;
import app.media.picker.ViewModelFragment;
import app.media2.AppInfo;
import app.player.listener.ViewClickListener;
import app.splitter.AdManager;
import app.task2.SplitSession;
import app.task2.TaskHolder;
import ui.RateDialog;
import app.ui.listener.ResultDismissListener;
import app.ui.listener.ResultRunnable;
import recorder.ConfirmClickListener;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.dorvirix.mediation.sdk.distribution.AdLog;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.ResultActivityVM;

public class ResultActivity extends BaseActivity<ResultActivityVM> {
    public static final int DEFAULT_INDEX = 0;
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_result;
    }

    @Override
    public final void initData() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        toolbar.setNavigationOnClickListener(new ViewClickListener(this, 4));
    }

    /**
     * Set only after onCreateOptionsMenu has run, so openNextPage checks it for null before making
     * it visible.
     */
    public MenuItem optionsMenuItem;

    @Override
    public final void initEvents() {
        // Observes the shared session state while this activity is alive; the same LiveData value
        // drives the export item's visibility and the back-button handling below.
        TaskHolder.session.state.observe(this, new CallbackDispatcher(this, 19));
        // If the result interstitial is already loaded it is shown at once; otherwise an
        // ImpressionRecorder for the same placement is posted to the main thread instead.
        if (AdManager.isReady("vremover_result")) {
            AdManager.showInterstitial(this, "vremover_result");
        } else {
            AppExecutors.mainThread.execute(new ImpressionRecorder("vremover_result", 0));
        }
    }

    @Override
    public final void initViews() {
        viewModel = new ViewModelProvider(
                        getViewModelStore(),
                        new ViewModelProvider.AndroidViewModelFactory(getApplication()))
                        .get(ResultActivityVM.class);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_export, menu);
        optionsMenuItem = menu.findItem(R.id.action_export);

        // A null or 0 state hides the export action; openNextPage makes it visible again when the
        // result fragment is shown.
        Integer value = (Integer) TaskHolder.session.state.getValue();
        if (value == null || value.intValue() == 0) {
            optionsMenuItem.setVisible(false);
        }

        return true;
    }

    /**
     * With low storage a warning appears whose two buttons have no click handlers, so either
     * choice is left to the dismiss listener built with the same step flag; otherwise
     * navigateToStep runs at once.
     */
    public final void confirmLeave(boolean step) {
        if (SplitSession.hasLowStorage()) {
            ActivityDialogBuilder builder = new ActivityDialogBuilder(this);
            builder.setTitle(R.string.main_alert_title_low_storage);
            builder.setMessage(R.string.alert_warning_low_storage);
            builder.setPositiveButton(R.string.button_continue, null)
                    .setNegativeButton(R.string.main_exit, null)
                    .setOnDismissListener(new ResultDismissListener(this, step))
                    .show();
        } else {
            navigateToStep(step);
        }
    }

    /**
     * false removes the export fragment and shows HelpFragment; true goes through openNextPage,
     * possibly after a dialog about files still being processed.
     */
    public final void navigateToStep(boolean step) {
        if (step) {
            SplitSession taskHolder = TaskHolder.session;
            // Warn when some of the queued files are still being processed
            if (taskHolder.taskCount != 1 && (taskHolder.taskCount - taskHolder.outputs.size()) > 0) {
                ActivityDialogBuilder builder = new ActivityDialogBuilder(this);
                builder.setMessage(String.format(getString(R.string.main_message_processing_remain_file), new Object[]{taskHolder.taskCount - taskHolder.outputs.size()}));
                builder.setPositiveButton(R.string.button_continue, null)
                        .setOnDismissListener(new DismissListener(this, 2))
                        .show();
            } else {
                openNextPage();
            }
        } else {
            removeResultFragment();
            replaceFragment(R.id.fl_content, new HelpFragment());
        }
    }

    /**
     * Looked up lazily from R.id.layout_root just before an ad-gated action in
     * onOptionsItemSelected or onBackPressed; null until then.
     */
    public View targetView;

    /**
     * Runs the action immediately if the result placement has no loaded ad or has already been
     * shown, or if this is not the first open and the rate dialog is due. Otherwise the action is
     * handed to a listener registered on the placement and the ad is shown.
     */
    public final void showAdThen(Runnable runnable) {
        if (!AdLog.isPlacementLoaded("vremover_result") ||
                AdLog.isPlacementShown("vremover_result") ||
                (!AppInfo.INSTANCE.firstOpen && RateDialog.rateState.shouldShow(this))) {
            runnable.run();
        } else {
            AdManager.setListener("vremover_result",
                    new AdListenerAdapter(2, this, runnable));
            AdManager.showAdInto(this, null, "vremover_result");
        }
    }

    public final void openNextPage() {
        // Session index 1 leaves this screen through ActivityHelper.navigateStep; any other index
        // stays here, shows the export item and swaps in ResultFragment.
        if (TaskHolder.session.index == 1) {
            ActivityHelper.navigateStep(this, 0, 1);
        } else {
            removeResultFragment();
            if (optionsMenuItem != null) {
                optionsMenuItem.setVisible(true);
            }
            replaceFragment(R.id.fl_content, new ResultFragment());
        }
    }

    /**
     * Removes the fragment tagged with ExportFragment's simple name, which is the tag
     * replaceFragment gives it; window flag 128 is cleared first whether or not such a fragment
     * exists.
     */
    public final void removeResultFragment() {
        getWindow().clearFlags(128);
        FragmentManager fragManager = getSupportFragmentManager();
        Fragment fragment = fragManager.findFragmentByTag(ExportFragment.class.getSimpleName());
        if (fragment != null) {
            FragmentTransaction ft = fragManager.beginTransaction();
            ft.remove(fragment);
            ft.commit();
        }
    }

    public final void replaceFragment(int containerId, ViewModelFragment viewModelFragment) {
        FragmentManager fragManager = getSupportFragmentManager();
        fragManager.getClass();
        FragmentTransaction ft = fragManager.beginTransaction();
        // The class simple name becomes the tag so removeResultFragment can find the fragment
        // later; replace drops whatever fragment was in the container.
        ft.replace(containerId, viewModelFragment, viewModelFragment.getClass().getSimpleName());
        ft.commit();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (targetView == null) {
            targetView = findViewById(R.id.layout_root);
        }
        showAdThen(new ResultRunnable(this, 0));
        return true;
    }

    @Override
    public final void onBackPressed() {
        // State null or 0 asks whether to cancel, and ConfirmClickListener handles the confirm
        // button; state 1 ignores back entirely; any other state runs ResultRunnable code 1 behind
        // the result ad.
        Integer value = (Integer) TaskHolder.session.state.getValue();
        if (value == null || value.intValue() == 0) {
            ActivityDialogBuilder builder = new ActivityDialogBuilder(this);
            builder.setTitle(R.string.main_alert_title_cancel);
            builder.setMessage(R.string.main_alert_text_cancel);
            builder.setPositiveButton(R.string.button_continue, new ConfirmClickListener(1))
                    .setNegativeButton(R.string.main_exit, null)
                    .show();
        } else if (1 != value.intValue()) {
            if (targetView == null) {
                targetView = findViewById(R.id.layout_root);
            }
            showAdThen(new ResultRunnable(this, 1));
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Reports the placement with -1 for both values, then unregisters the placement listener
        // that showAdThen built with this activity.
        AdConstants.DEFAULT_CONFIG.sendAdAnalytics(-1, -1, "vremover_result");
        AdManager.removeListener("vremover_result");
    }
}
