/*
 * Runs a download queue with at most three tasks at once. Tasks are keyed by id in tasksById,
 * which is also exposed as activeTasks and queueTasks, and by URL in idsByUrl while running.
 * schedule starts waiting tasks and stops running ones past the limit. Downloader calls back
 * onComplete or onCancelled, which take the task out of the queue, persist it through
 * EntryWriteRunnable on AppExecutors and schedule again. Events 4 and 5 return through onEvent to
 * the finish and queue-change listeners.
 */
package app.cache;

import android.util.SparseArray;

import util.TimeFormat;
import text.Strings;
import app.download2.AppExecutors;
import app.download2.DownloadCallback;
import app.download2.Downloader;
import app.download2.DownloaderHolder;
import app.download2.TaskEventListener;
import download.store.TaskDao;
import net.Cancellable;
import okhttp3.Call;
import app.model.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public final class DownloadManager implements TaskEventListener, DownloadCallback {
    public static final DownloadManager INSTANCE = new DownloadManager();
    public TaskDao listener;
    public File tempDir;
    public File finalDir;
    public final int maxConcurrent; // 最多同时下载几个
    public final Downloader downloader = DownloaderHolder.downloader;
    public final ArrayList changeListeners = new ArrayList();
    public final ArrayList finishListeners = new ArrayList(); // 下载完成
    /**
     * Task states used here: 1 is waiting, 2 is running, 4 is finished.
     */
    public final SparseArray tasksById = new SparseArray(); // 当前下载队列
    /** The same queue, under the names the music screens read it by. */
    public final SparseArray activeTasks = tasksById;
    public final SparseArray queueTasks = tasksById;
    public final HashMap idsByUrl = new HashMap(); // 正在下载的
    public final SparseArray completedTasks = new SparseArray();// 下载完成

    public DownloadManager() {
        this.maxConcurrent = 3;
    }

    // event 4: a download finished, event 5: the queue changed
    @Override
    public final void onEvent(int eventType, Object data, int arg1, int arg2) {
        // Nothing is delivered while listener is unset, so events sent before it is set are
        // dropped.
        if (this.listener == null) {
            return;
        }

        int index;
        ArrayList list;
        if (eventType == 4) {
            DownloadTask task = data == null ? null : (DownloadTask) data;

            for (index = 0; index < this.finishListeners.size(); ++index) {
                list = this.finishListeners;

                DownloadFinishListener finishListener = (DownloadFinishListener) list.get(index);
                if (finishListener != null) {
                    finishListener.onDownloaded(task);
                }
            }
        } else if (eventType == 5) {
            for (index = 0; index < this.changeListeners.size(); ++index) {
                list = this.changeListeners;

                QueueChangeListener changeListener = (QueueChangeListener) list.get(index);
                if (changeListener != null) {
                    changeListener.onQueueChanged();
                }
            }
        }
    }

    @Override
    public final void onCancelled(String url) {
        // Only URLs started by schedule are in idsByUrl; an unknown URL is ignored.
        Integer id = (Integer) this.idsByUrl.remove(url);
        if (id != null) {
            SparseArray tasks = this.tasksById;
            DownloadTask task = (DownloadTask) tasks.get(id);
            if (task != null) {
                tasks.remove(id);
                AppExecutors.INSTANCE.execute(new EntryWriteRunnable(this, task, 2));
                this.schedule();
            }
        }
    }

    @Override
    public final void onError(int code, String message) {
        return;
    }

    @Override
    public final void onProgress(int current, int total, String url) {
        return;
    }

    @Override
    public final void onComplete(File file, String url) {
        Integer id = (Integer) this.idsByUrl.remove(url);
        if (id != null) {
            SparseArray tasks = this.tasksById;

            DownloadTask task = (DownloadTask) tasks.get(id.intValue());
            if (task != null) {
                task.state = 4;
                task.path = file.getAbsolutePath();
                // The task leaves the queue before schedule runs, so its slot frees up for the
                // next waiting task.
                tasks.remove(id);
                this.completedTasks.put(id, task);
                AppExecutors.INSTANCE.execute(new EntryWriteRunnable(this, task, 1));
                TimeFormat.sendEventWithData(this, 4, task);
                this.schedule();
            }
        }
    }

    public final void schedule() {
        int running = 0;

        int index;
        // SparseArray keeps keys sorted, so tasks are visited in ascending id order and lower ids
        // get slots first. With a limit of 3 and ids 1 to 5 all waiting, ids 1, 2 and 3 start
        // while 4 and 5 wait. Once 2 completes and leaves the queue, the next pass counts 1 and 3
        // as running and starts 4.
        for (index = 0; index < this.tasksById.size(); ++index) {
            SparseArray tasks = this.tasksById;
            DownloadTask task = (DownloadTask) tasks.valueAt(index);
            int state = task.state;
            HashMap ids = this.idsByUrl;
            int limit = this.maxConcurrent;
            Downloader loader = this.downloader;
            String url;
            // A task in any state other than 1 or 2 takes no slot and is left as it is.
            if (running < limit) {
                if (state == 2) {
                    ++running;
                } else if (state == 1) {
                    task.state = 2;
                    ++running;
                    url = task.url;
                    File tempDir = this.tempDir;
                    StringBuilder builder = new StringBuilder("tem_");
                    int id = task.id;
                    // Data goes to a temp file built from "tem_", the id and ".tmp"; the target
                    // file is named after the task plus the URL's extension.
                    File tempFile = new File(tempDir, Strings.appendAndBuild(id, ".tmp", builder));
                    File finalDir = this.finalDir;
                    builder = new StringBuilder();
                    builder.append(task.name);
                    builder.append(Downloader.getUrlExtension(url));
                    File targetFile = new File(finalDir, builder.toString());
                    loader.startDownload(url, tempFile, targetFile, this);
                    // Recorded so that onComplete and onCancelled can find the task by its URL.
                    ids.put(url, id);
                    AppExecutors.INSTANCE.execute(new EntryWriteRunnable(this, task, 1));
                }
            } else if (state == 2) {
                task.state = 1;
                url = task.url;
                HashMap calls = loader.calls;
                if (calls.containsKey(url)) {
                    calls = loader.calls;
                    ((Call) calls.remove(url)).cancel();
                }

                ids.remove(url);
                AppExecutors.INSTANCE.execute(new EntryWriteRunnable(this, task, 1));
            }
        }

        // Event 5 is sent after every pass, even when nothing changed.
        TimeFormat.sendEvent(this, 5);
    }
}
