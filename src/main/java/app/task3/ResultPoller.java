/*
 * Tracks server-side task status. parseTaskStatus reads one task's entry in a status JSON object
 * and sorts the task into two lists: tasks whose fields changed, and paths that need no further
 * polling. Responses reaching onStart are posted to the main-thread executor rather than handled
 * inside the callback. pendingByPath holds the paths still waiting. removeTasks drops the given
 * paths and, once none remain, takes queued pollRunnable runs off the main-looper handler.
 */
package app.task3;

import app.dispatch.SwitchRunnable;

import app.cache.CachedRequest;

import app.support.PollTask;

import app.dispatch2.SplitterTaskManager;

import app.download2.AppExecutors;

import tasks.TaskResultStore;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskWithTracks;

public final class ResultPoller extends CachedRequest {
    public final SplitterTaskManager owner;
    public final Handler mainHandler;
    public final PollTask pollRunnable;
    public final HashMap pendingByPath;
    public int pendingCount;

    public ResultPoller(Context context, SplitterTaskManager taskManager) {
        super(context);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.pollRunnable = new PollTask(this, 5);
        this.owner = taskManager;
        this.pendingByPath = new HashMap();
    }

    /**
     * Reads the entry named by taskId and checks hit before status. For example,
     * {"hit":1,"status":101} on a task in state 3 sets state 7 and adds the task to changedTasks,
     * but leaves its path out of pathsToRemove, so it stays pending. A status other than 101, 102,
     * 103 or 105 changes nothing.
     */
    public static void parseTaskStatus(String taskId, TaskWithTracks task, JSONObject jsonObject, ArrayList changedTasks, ArrayList pathsToRemove) {
        try {
            JSONObject status = jsonObject.getJSONObject(taskId);
            // A zero hit wins over any status: the task gets failFlag 10 and its path leaves the
            // poll.
            boolean hit = 0 == status.getInt("hit");
            if (hit) {
                task.task.failFlag = 10;
                changedTasks.add(task.task);
                pathsToRemove.add(task.task.result);
            } else {
                boolean pending = 101 == status.getInt("status");
                if (pending) {
                    // Only a real change is reported, so repeated 101 answers do not list the same
                    // task again.
                    if (task.task.getState() != 7) {
                        task.task.setState(7);
                        changedTasks.add(task.task);
                    }
                } else {
                    boolean completed = 102 == status.getInt("status");
                    if (completed) {
                        // Completion hands output_info to the result store and stops polling the
                        // path; the task itself is not added to changedTasks here.
                        TaskResultStore.INSTANCE.recordOutput(task.task, status.getString("output_info"));
                        pathsToRemove.add(task.task.result);
                    } else {
                        boolean failedAlgorithm = 103 == status.getInt("status");
                        if (failedAlgorithm) {
                            task.task.failFlag = 5;
                            changedTasks.add(task.task);
                            pathsToRemove.add(task.task.result);
                        } else {
                            boolean failedProcessing = 105 == status.getInt("status");
                            if (failedProcessing) {
                                task.task.failFlag = 11;
                                changedTasks.add(task.task);
                                pathsToRemove.add(task.task.result);
                            }
                        }
                    }
                }
            }
        } catch (Throwable th) {
            // A missing key or a wrong type throws JSONException, which is rethrown unchecked so
            // the method declares no throws clause.
            throw sneakyThrow(th);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * The response is not parsed in this callback; it is posted to the main-thread executor
     * together with this poller and the URL string.
     */
    @Override
    public final void onStart(int slot, String url) {
        AppExecutors.MainThreadExecutor.execute(new SwitchRunnable(11, this, url));
    }

    /**
     * Does nothing, so a failed call, including a refused one routed here from onFailed, leaves
     * pending paths and queued polls as they were.
     */
    @Override
    public final void onFinish(int slot, String url) {
    }

    public final void removeTasks(ArrayList taskPaths) {
        Iterator iterator = taskPaths.iterator();
        while (true) {
            boolean left = iterator.hasNext();
            if (!left) {
                break;
            }
            String path = (String) iterator.next();
            this.pendingByPath.remove(path);
        }

        // Removing a path that is absent does nothing; only when the last path is gone are queued
        // poll runs taken off the handler.
        boolean isEmpty = this.pendingByPath.isEmpty();
        if (isEmpty) {
            this.mainHandler.removeCallbacks(this.pollRunnable);
        }
    }

    /** Task status changes while it runs, so responses are never cached. */
    @Override
    public final long getCacheDuration() {
        return 0L;
    }

    /** Nothing is cached (see getCacheDuration), so no cached copy is ever accepted. */
    @Override
    public final boolean parseData(String json) {
        return false;
    }

    /** The unwrapped data goes the same way as a response handed to onStart. */
    @Override
    public final void onData(int taskId, String data) {
        onStart(taskId, data);
    }

    /** A refused request is reported like a failed call. */
    @Override
    public final void onFailed(int taskId) {
        onFinish(taskId, null);
    }
}
