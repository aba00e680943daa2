/*
 * Fetches the task DAO once in the constructor from TaskDatabase.getInstance(application) and
 * exposes it as taskDao; there is no other logic.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel;

import app.dispatch2.SplitterTaskManager;

import android.app.Application;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.task.splitter.sql.TaskDatabase;

public class MyTaskVM extends BaseViewModel {

    public final SplitterTaskManager taskDao;

    public MyTaskVM(Application application) {
        super(application);
        taskDao = TaskDatabase.getInstance(application).getTaskDao();
    }

}
