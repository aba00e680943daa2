/*
 * Shows tasks from the shared TaskResultStore in a RecyclerView, with a row style chosen by remote
 * config. One TaskListClickListener observes the task list and a second handles item taps.
 */
package app.media.picker;

import app.adapters.TaskAdapter;
import app.firebase.RemoteConfigHolder;
import tasks.TaskResultStore;

import android.app.Application;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.MyTaskVM;

public class TaskListFragment extends ObservingFragment<MyTaskVM> {
    public TaskAdapter adapter;

    @Override
    public final void observeViewModel() {
        // Only a home_task_style of 1 selects style 1; any other value, such as 0 or 2, gives
        // style 0.
        int n = (int) RemoteConfigHolder.config.remoteConfig.getLong("home_task_style");
        LifecycleOwner viewLifecycleOwner = this.getViewLifecycleOwner();
        int n2 = n != 1 ? 0 : 1;
        TaskAdapter adapter = new TaskAdapter(viewLifecycleOwner, n2);
        this.adapter = adapter;
        RecyclerView recyclerView = this.recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        RecyclerView recyclerView2 = this.recyclerView;
        recyclerView2.setAdapter(this.adapter);
        // Tasks come from the static store instance, not from MyTaskVM. Observing with the view
        // lifecycle owner stops updates when the view is destroyed.
        TaskResultStore.instance.getTasks().observe(this.getViewLifecycleOwner(), new TaskListClickListener(this));
        TaskAdapter taskAdapter = this.adapter;
        taskAdapter.itemListener = new TaskListClickListener(this);
    }

    @Override
    public final void initViewModel() {
        Application ownerProducer = this.getApplication();
        final ViewModelProvider.AndroidViewModelFactory factory = new ViewModelProvider.AndroidViewModelFactory(ownerProducer);
        ViewModelStore viewModelStore = this.getViewModelStore();
        // MyTaskVM is scoped to this fragment and is the model MenuClickHandler kind 1 uses to
        // open and rename tasks.
        this.viewModel = new ViewModelProvider(viewModelStore, factory).get(MyTaskVM.class);
    }
}
