package tasks;

import android.util.Log;

import androidx.lifecycle.LiveData;

import app.splitter.TaskRepository;
import tools.ResultHolder;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SplitterTask;

/**
 * The app's one split-task repository and the task list it publishes. INSTANCE/instance is the
 * store, repository the repository behind it, store a holder whose reading creates both.
 */
public final class TaskResultStore {
    public static final TaskRepository repository = new TaskRepository();
    public static final TaskResultStore INSTANCE = new TaskResultStore();
    public static final TaskResultStore instance = INSTANCE;
    public static final ResultHolder store = new ResultHolder(INSTANCE);

    // The merged live list of tasks with their tracks and download progress.
    public final LiveData liveData;

    private TaskResultStore() {
        this.liveData = (LiveData) repository.liveTasks;
    }

    public LiveData getTasks() {
        return liveData;
    }

    /** Stores a finished task's output tracks; a malformed answer leaves the task unchanged. */
    public void recordOutput(SplitterTask task, String outputInfo) {
        try {
            repository.saveResult(task, outputInfo);
        } catch (Exception e) {
            Log.e("TaskResultStore", "bad output of task " + task.id, e);
        }
    }
}
