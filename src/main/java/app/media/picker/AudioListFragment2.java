/*
 * Shows the user's audio items from MyAudioVM in a RecyclerView and routes callbacks through
 * CallbackHandler, whose kind picks the role: 0 observes listData, 1 handles item taps, and 2 and
 * 3 receive results of launched system requests. onStart links listData to the shared
 * AppConstants.helper.owner source and onStop unlinks it, so the list follows that source only
 * while the fragment is started. selectedItem, query and position carry the target of a pending
 * request into the later result callback.
 */
package app.media.picker;

import android.app.Application;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AudioAdapter;
import app.media2.AppConstants;
import observer.ListObserver;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.MediaItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.MyAudioVM;

public class AudioListFragment2 extends ObservingFragment<MyAudioVM> {
    public String query;
    public MediaItem selectedItem;
    public AudioAdapter adapter;
    public int position;
    /**
     * pickLauncher's result goes to kind 2, which deletes selectedItem on RESULT_OK.
     * deleteLauncher's result goes to kind 3, which falls to the default branch and renames
     * selectedItem to query.
     */
    public final ActivityResultLauncher pickLauncher;
    public final ActivityResultLauncher deleteLauncher;

    public AudioListFragment2() {
        // Launchers are registered in the constructor because the Activity Result API requires
        // registration before the fragment is created.
        this.pickLauncher = this.registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), new CallbackHandler(this, 2));
        this.deleteLauncher = this.registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), new CallbackHandler(this, 3));
    }

    @Override
    public final void observeViewModel() {
        AudioAdapter adapter2 = this.adapter = new AudioAdapter(false);
        RecyclerView recyclerView2 = this.recyclerView;
        recyclerView2.setLayoutManager(new LinearLayoutManager(recyclerView2.getContext()));
        this.recyclerView.setAdapter(adapter2);
        MyAudioVM myAudioVM = (MyAudioVM) this.viewModel;
        // Observing with the view lifecycle owner drops the observer when the view is destroyed,
        // so a recreated view does not stack observers.
        myAudioVM.listData.observe(this.getViewLifecycleOwner(), new CallbackHandler(this, 0));
        adapter2.itemListener = new CallbackHandler(this, 1);
    }

    @Override
    public final void initViewModel() {
        Application ownerProducer = this.getApplication();
        final ViewModelProvider.AndroidViewModelFactory factory = new ViewModelProvider.AndroidViewModelFactory(ownerProducer);
        ViewModelStore viewModelStore = this.getViewModelStore();
        // Scoped to this fragment's own ViewModelStore, so the model lives with the fragment and
        // is not shared with the activity.
        this.viewModel = new ViewModelProvider(viewModelStore, factory).get(MyAudioVM.class);
    }

    @Override
    public final void onStart() {
        super.onStart();
        MyAudioVM myAudioVM = (MyAudioVM) this.viewModel;
        MediatorLiveData mediatorLiveData = myAudioVM.listData;
        LiveData liveData = AppConstants.helper.owner;
        ListObserver observer = new ListObserver(myAudioVM, 11);
        // MediatorLiveData rejects re-adding a source with a different observer, so the
        // removeSource in onStop is what lets each onStart add a fresh ListObserver.
        mediatorLiveData.addSource(liveData, observer);
    }

    @Override
    public final void onStop() {
        super.onStop();
        MyAudioVM myAudioVM = (MyAudioVM) this.viewModel;
        LiveData liveData = AppConstants.helper.owner;
        myAudioVM.listData.removeSource(liveData);
    }
}
