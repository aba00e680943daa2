/*
 * Mirrors the task list of TaskResultStore.INSTANCE: the constructor adds it as a source of
 * taskData, handled by a ListObserver built with this view model and 12.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel;

import tasks.TaskResultStore;

import android.app.Application;

import androidx.lifecycle.MediatorLiveData;

import java.util.ArrayList;

import observer.ListObserver;

public class MyTaskAndTracksVM extends BaseViewModel {

    public final MediatorLiveData taskData = new MediatorLiveData();
    public ArrayList tasks;

    public MyTaskAndTracksVM(Application application) {
        super(application);
        taskData.addSource(TaskResultStore.INSTANCE.getTasks(), new ListObserver(this, 12));
    }

}
