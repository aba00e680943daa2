/*
 * Downloads each waiting task's tracks one at a time and reports byte progress through LiveData.
 * startNextTask takes the first waiting task, but only when no download is in flight. It skips
 * tracks already in state 3 and calls downloadTrack, which starts a download into a temp file and
 * records the URL in three lookup maps. Completion and cancellation callbacks are posted to the
 * main thread. When the track index runs past the end, the task is set to state 10 and saved, and
 * the next task is started.
 */
package app.task3;

import app.dispatch.SwitchRunnable;

import app.dispatch2.SplitterTaskManager;

import app.download2.AppExecutors;

import app.download2.DownloadCallback;

import app.download2.DownloaderHolder;

import app.download2.FileUtils;

import app.media2.AppInfo;


import text.Strings;

import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SplitterTask;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskProgressData;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskWithTracks;

public final class TrackDownloader implements DownloadCallback {
    public final SplitterTaskManager owner;
    public final TaskProgressData progressData;
    public final MutableLiveData progressLiveData;
    public final HashMap waitingTasks;
    public final HashMap pathByTaskId;
    /**
     * Keyed by download URL; while tasksByPath is non-empty, startNextTask starts nothing.
     */
    public final HashMap tasksByPath;
    public final HashMap tracksByPath;
    /**
     * Index of the track to download, or the track count when every track is done.
     */
    public int currentTrackIndex;
    public long downloadedBytes;

    public TrackDownloader(SplitterTaskManager taskManager) {
        this.owner = taskManager;
        this.waitingTasks = new HashMap();
        this.pathByTaskId = new HashMap();
        this.tasksByPath = new HashMap();
        this.tracksByPath = new HashMap();
        this.progressData = new TaskProgressData();
        this.progressLiveData = new MutableLiveData();
    }

    /**
     * Publishes progress for a URL this downloader started. The value is downloadedBytes plus the
     * given amount, posted with postValue so any thread may call this method.
     */
    @Override
    public final void onError(int progress, String downloadUrl) {
        TaskWithTracks task = (TaskWithTracks) this.tasksByPath.get(downloadUrl);
        if (task != null) {
            this.progressData.id = task.task.id;
            this.progressData.total = task.task.total;
            this.progressData.progress = this.downloadedBytes + progress;
            this.progressLiveData.postValue(this.progressData);
        }
    }

    /**
     * With an index in range, this starts the download and returns its URL. Past the end, it
     * finishes the task and returns null, which startNextTask uses to tell the two cases apart.
     */
    public final String downloadTrack(TaskWithTracks taskWithTracks, int index) {
        if (index < taskWithTracks.tracks.size()) {
            SplitterTask task = taskWithTracks.task;
            TaskTrack track = (TaskTrack) taskWithTracks.tracks.get(index);
            String downloadUrl = track.getPath();
            String fileName = FileUtils.getFileNameWithoutExtension(task.source);
            String extension = FileUtils.getExtension(task.source);
            File destDir = AppInfo.getMusicDirectory();
            StringBuilder destFileName = new StringBuilder();

            String trackType;
            switch (track.type) {
                case 1:
                    trackType = "vocals";
                    break;
                case 2:
                    trackType = "accompaniment";
                    break;
                case 3:
                    trackType = "drums";
                    break;
                case 4:
                    trackType = "bass";
                    break;
                case 5:
                    trackType = "piano";
                    break;
                case 6:
                    trackType = "other";
                    break;
                default:
                    trackType = "unknow_";
                    break;
            }

            // For example, type 2 with stemType 4 gives a name that starts with accompaniment4_,
            // followed by the source's base name and extension; an unknown type gives unknow_ plus
            // the stemType.
            trackType += task.stemType;
            destFileName.append(trackType).append("_").append(fileName).append(extension);
            File destFile = new File(destDir, destFileName.toString());

            File tmpDir = AppInfo.INSTANCE.getTempDirectory();
            // The temp name is built from the task id, so every track of one task reuses the same
            // temp file path.
            File tmpFile = new File(tmpDir, Strings.joinWithId(new StringBuilder("temp_download_"), task.id, ".temp"));

            DownloaderHolder.downloader.startDownload(track.getPath(), tmpFile, destFile, this);
            this.tracksByPath.put(downloadUrl, track);
            this.pathByTaskId.put(taskWithTracks.task.id, downloadUrl);
            this.tasksByPath.put(downloadUrl, taskWithTracks);
            return downloadUrl;
        } else {
            // All tracks are done: drop the task, start the next one and mark this one finished.
            this.waitingTasks.remove(Long.valueOf(taskWithTracks.task.id));
            // The task is removed first so that startNextTask cannot pick it again.
            startNextTask();
            taskWithTracks.task.setState(10);
            this.owner.saveTask(taskWithTracks.task);
            return null;
        }
    }

    @Override
    public final void onCancelled(String downloadUrl) {
        AppExecutors.MainThreadExecutor.execute(new SwitchRunnable(9, this, downloadUrl));
    }

    /**
     * Forwards its second argument, total, as the amount added to downloadedBytes.
     */
    @Override
    public final void onProgress(int progress, int total, String downloadUrl) {
        onError(total, downloadUrl);
    }

    @Override
    public final void onComplete(File destFile, String downloadUrl) {
        AppExecutors.MainThreadExecutor.execute(new app.task.SwitchRunnable(this, 6, downloadUrl, destFile));
    }

    public final void startNextTask() {
        HashMap tasks = this.waitingTasks;
        // Starting only while tasksByPath is empty keeps a single download running.
        if (!tasks.isEmpty() && this.tasksByPath.isEmpty()) {
            for (Long taskId : (Set<Long>) tasks.keySet()) {
                TaskWithTracks task = (TaskWithTracks) tasks.get(taskId);
                if (task != null) {
                    boolean hasTrack = !task.tracks.isEmpty();
                    // A task with no tracks ends the search: it stays waiting, and later tasks are
                    // not tried.
                    if (!hasTrack) {
                        return;
                    }
                    List tracks = task.tracks;
                    // Defaulting to the track count makes downloadTrack finish the task when every
                    // track is already in state 3. For example, states 3, 3, 0 with sizes 10 and
                    // 20 for the first two add 30 bytes and give index 2.
                    this.currentTrackIndex = tracks.size();
                    // Skip tracks already downloaded (state 3) and count their bytes.
                    for (int index = 0; index < tracks.size(); index++) {
                        TaskTrack track = (TaskTrack) tracks.get(index);
                        if (track.state != 3) {
                            this.currentTrackIndex = index;
                            break;
                        }
                        this.downloadedBytes += track.getSize();
                    }
                    // A further SwitchRunnable is posted to the main thread only when a download
                    // started and the task is in state 8.
                    if (downloadTrack(task, this.currentTrackIndex) != null && task.task.getState() == 8) {
                        AppExecutors.MainThreadExecutor.execute(new SwitchRunnable(10, this, task));
                    }
                    // Only the first waiting task is started.
                    return;
                }
            }
        }
    }
}
