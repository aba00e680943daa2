package vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel;

import tasks.TaskResultStore;

import android.app.Application;

import androidx.lifecycle.u_2;

import java.util.ArrayList;

import observer.ListObserver;

public class MyTaskAndTracksVM extends BaseViewModel {

    public final u_2 taskData = new u_2();
    public ArrayList tasks;

    public MyTaskAndTracksVM(Application application) {
        super(application);
        // taskData is fed from TaskResultStore's shared task list through a ListObserver bound to
        // this view model.
        taskData.l(TaskResultStore.INSTANCE.getTasks(), new ListObserver(this, 12));
    }

}
