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

    // The merged stream of upload and download progress (TaskProgressData) that task rows follow.
    public final LiveData liveData;
    // The stored tasks with their tracks, newest first, kept current by the task database.
    public final LiveData tasks;

    private TaskResultStore() {
        this.liveData = (LiveData) repository.liveTasks;
        this.tasks = repository.observeTasks();
    }

    public LiveData getTasks() {
        return tasks;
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
