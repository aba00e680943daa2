/*
 * Shows progress while a split task runs and lets the user cancel or enable notifications.
 * initViews binds the views, and observeViewModel subscribes ExportObserver instances to the
 * shared TaskHolder session: kind 2 for the state, 3 for the percentage and 4 for the position.
 * Both activity-result launchers report back to ExportObserver kinds 0 and 1, which resume the
 * session once notifications are enabled.
 */
package app.media.picker;

import android.animation.ObjectAnimator;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import app.core.TaskHelper;
import app.task2.SplitEngine;
import app.task2.SplitSession;
import app.task2.TaskHolder;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.BaseViewModel;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.ExportFragmentVM;

public class ExportFragment extends ViewModelFragment<ExportFragmentVM> {
    public TextView durationText;
    public TextView progressText;
    public View exportButton;
    public View permissionBanner;
    /**
     * Both launchers are registered as field initializers because the Activity Result API requires
     * registration before the fragment is created.
     */
    public final androidx.activity.result.ActivityResultLauncher storageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ExportObserver(this, 0));
    public final androidx.activity.result.ActivityResultLauncher notificationLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ExportObserver(this, 1));

    @Override
    public final void observeViewModel() {
        // The observers use the view lifecycle owner, so they are removed with the view;
        // getViewLifecycleOwner() throws if no view exists yet.
        if (viewModel == null) {
            createViewModel();
        }
        ((ExportFragmentVM) viewModel).getClass();
        SplitSession session_task = TaskHolder.instance;
        session_task.state.observe(this.getViewLifecycleOwner(), new ExportObserver(this, 2));
        ((ExportFragmentVM) this.viewModel).getClass();
        SplitEngine chord_processor = session_task.processor;
        androidx.lifecycle.LiveData progressData;
        // With no processor yet, no progress observer is attached and the percentage text never
        // updates for this view.
        if (chord_processor == null) {
            progressData = null;
        } else {
            progressData = (androidx.lifecycle.LiveData) chord_processor.progressLive;
        }
        if (progressData != null) {
            progressData.observe(this.getViewLifecycleOwner(), new ExportObserver(this, 3));
        }
        ((ExportFragmentVM) this.viewModel).getClass();
        // The position observer is skipped when taskCount is exactly 1, so a single-task session
        // never updates progressText.
        if (session_task.taskCount != 1) {
            ((ExportFragmentVM) this.viewModel).getClass();
            session_task.positionLive.observe(this.getViewLifecycleOwner(), new ExportObserver(this, 4));
        }
    }

    @Override
    public final int getLayoutId() {
        return 2131558527;
    }

    @Override
    public final void initViews(View view, Bundle bundle) {
        Object click_fragment = new ClickAction(2);
        view.setOnClickListener((View.OnClickListener) click_fragment);
        View view_1 = view.findViewById(R.id.btn_cancel);
        // The cancel button is stored in exportButton; the state observer makes it unclickable
        // once the state becomes 1.
        exportButton = view_1;
        Object cancel_fragment = new ExportClickListener(this, 0);
        view_1.setOnClickListener((View.OnClickListener) cancel_fragment);
        progressText = (TextView) view.findViewById(2131362751);
        durationText = (TextView) view.findViewById(2131362776);
        String rotate = "rotation";
        float[] angles = new float[]{0f, 180f};
        ObjectAnimator object_animator = ObjectAnimator.ofFloat(view.findViewById(2131362280), rotate, angles);
        // A repeat count of -1 repeats forever and mode 1 restarts from the start value, so the
        // view turns from 0 to 180 degrees over 1500 ms and then jumps back to 0.
        object_animator.setRepeatCount(-1);
        object_animator.setRepeatMode(1);
        object_animator.setDuration(1500);
        object_animator.setInterpolator(new AccelerateDecelerateInterpolator());
        object_animator.start();
        // The banner appears only on API 35 and above while TaskHelper reports notifications
        // disabled; its inner button requests the permission through ExportClickListener kind 1.
        if (Build.VERSION.SDK_INT >= 35 && !TaskHelper.isEnabled(view.getContext())) {
            permissionBanner = view.findViewById(2131362462);
            permissionBanner.setVisibility(View.VISIBLE);
            permissionBanner.findViewById(2131362472).setOnClickListener(new ExportClickListener(this, 1));
        }
    }

    @Override
    public final void createViewModel() {
        Application application = getApplication();
        ViewModelProvider.AndroidViewModelFactory factory = new ViewModelProvider.AndroidViewModelFactory(application);
        ViewModelStore store = this.getViewModelStore();
        // The provider is keyed on this fragment's own store, so repeated calls return the same
        // ExportFragmentVM for as long as the fragment lives.
        this.viewModel = (BaseViewModel) new ViewModelProvider(store, factory).get(ExportFragmentVM.class);
    }
}
