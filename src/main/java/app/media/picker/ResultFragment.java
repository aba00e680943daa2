/*
 * Shows finished results as two lists and may prompt for a rating. observeViewModel builds both
 * adapters. mediaList follows the view model's resultData through ResultItemListener kind 0, and
 * secondaryList follows TaskHolder's outputsLive through a PositionListener. Item taps go to
 * ResultItemListener kinds 1 and 2. The method then configures the shared RateDialog state, which
 * onDestroy clears again.
 */
package app.media.picker;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dotacamp.ratelib.RateDialogActivity;

import app.adapters.BaseTaskAdapter;
import app.adapters.DiffCallback;
import app.adapters.MixedListAdapter;
import app.core.PrefsUtils;
import app.media2.ActivityTask;
import app.media2.Analytics;
import app.media2.AppInfo;
import app.media2.PositionListener;
import app.task2.TaskHolder;
import callbacks.ActivityResultHandler;
import ui.RateDialog;
import ui.RateState;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.BaseViewModel;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.ResultFragmentVM;

public class ResultFragment extends ViewModelFragment<ResultFragmentVM> {
    public RecyclerView mediaList;
    public TextView emptyText;
    public RecyclerView secondaryList;
    public MixedListAdapter mediaAdapter;

    @Override
    public final void observeViewModel() {
        // Reads mediaList and secondaryList, so initViews must have bound them first.
        DiffCallback diffCallback = new DiffCallback(9);
        mediaAdapter = new MixedListAdapter(diffCallback, 2);
        RecyclerView list = mediaList;
        list.getContext();
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        mediaList.setAdapter(mediaAdapter);
        ((ResultFragmentVM) viewModel).resultData.observe(this, new ResultItemListener(this, 0));
        mediaAdapter.itemListener = new ResultItemListener(this, 1);
        DiffCallback secondaryCallback = new DiffCallback(10);
        BaseTaskAdapter secondaryAdapter = new MixedListAdapter(secondaryCallback, 3);
        RecyclerView secondaryView = secondaryList;
        secondaryView.getContext();
        secondaryView.setLayoutManager(new LinearLayoutManager(getContext()));
        secondaryList.setAdapter(secondaryAdapter);
        ((ResultFragmentVM) viewModel).getClass();
        TaskHolder.instance.outputsLive.observe(this, new PositionListener(5, this, secondaryAdapter));
        secondaryAdapter.itemListener = new ResultItemListener(this, 2);
        FragmentActivity owner = getActivity();
        if (owner != null) {
            // The pending flag is reset before each check and set to true only when the rate
            // activity is actually started.
            Analytics.rateDialogPending = false;
            ActivityTask onRated = new ActivityTask(owner, 1);
            RateState state = RateDialog.rateState;
            int version = AppInfo.INSTANCE.getVersionCode();
            state.isGooglePlay = true;
            state.version = version;
            state.onRated = onRated;
            PrefsUtils.putLong(owner.getApplicationContext(), "rate_timestamp", 0L);
            // When shown, the dialog runs as its own activity, and an ActivityResultHandler of
            // kind 4 becomes the state's callback.
            if (state.shouldShow(owner.getApplicationContext())) {
                owner.startActivity(new Intent(owner, RateDialogActivity.class));
                Analytics.rateDialogPending = true;
                state.callback = new ActivityResultHandler(4);
            }
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_result;
    }

    @Override
    public final void initViews(View view, Bundle bundle) {
        mediaList = (RecyclerView) view.findViewById(R.id.mediaList);
        emptyText = (TextView) view.findViewById(R.id.mediaEmpty);
        secondaryList = (RecyclerView) view.findViewById(R.id.taskList);
    }

    @Override
    public final void createViewModel() {
        Application application = getApplication();
        ViewModelProvider.AndroidViewModelFactory factory = new ViewModelProvider.AndroidViewModelFactory(application);
        ViewModelStore store = getViewModelStore();
        viewModel = (BaseViewModel) new ViewModelProvider(store, factory).get(ResultFragmentVM.class);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Analytics.rateDialogPending = false;
        RateDialog.rateState.callback = null;
        RateDialog.rateState.onRated = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Checked again on every resume, for example when returning from the rate activity.
        Analytics.checkRatePrompt(this.getActivity());
    }
}
