/*
 * Runs one of three queued jobs chosen by kind, with target and payload cast to the types that
 * kind needs. Kind 0 splits each source of a SplitSession batch into tracks and records them. Kind
 * 1 applies a JSON reply to the task held in a TaskQueue slot. Kind 2 stores a result string on a
 * task held by a SplitterTaskManager. Any other kind does nothing, and the two constructors differ
 * only in the order of index and payload.
 */
package app.task2;

import app.dispatch2.SplitterTaskManager;
import app.download2.FileUtils;
import app.media2.Analytics;
import app.media2.AppInfo;
import app.media3.MediaConverter;
import app.splitter.TaskRepository;
import app.task3.TaskQueue;
import tasks.TaskResultStore;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SplitterTask;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskWithTracks;

public final class TaskRunnable implements Runnable {

    public final int index;
    public final Object payload;
    public final int kind;
    public final Object target;

    public TaskRunnable(Object target, int index, Object payload, int kind) {

        this.kind = kind;
        this.target = target;
        this.index = index;
        this.payload = payload;
    }

    public TaskRunnable(Object target, Object payload, int index, int kind) {

        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.index = index;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                SplitSession owner = (SplitSession) this.target;
                ArrayList arrayList = owner.outputs;
                List sources = (ArrayList) this.payload;
                // advance is checked before each item, so a cancel stops the loop. The same index
                // serves as the file id for every source.
                for (int i = 0; i < sources.size() && owner.advance(i); i++) {
                    final SourceItem source = (SourceItem) sources.get(i);
                    final String path = source.getPath();
                    long duration = source.getDuration();
                    final SplitEngine splitEngine = owner.processor;
                    final int durationMs = (int) duration;
                    splitEngine.prepare();
                    TaskRepository taskRepository = TaskResultStore.repository;
                    int fileId = this.index;
                    // Tracks already stored for this id and path skip conversion and splitting.
                    ArrayList spleeterTracks = taskRepository.loadTracks(fileId, path);
                    ArrayList createdTracks = null;
                    // Splits the source when no stored tracks exist, then records them
                    prepare: {
                        String wavPath;
                        if (spleeterTracks == null) {
                            wavPath = AppInfo.INSTANCE.createTempFilePath(".wav");
                            ((MediaConverter) splitEngine.converter).notifyListeners(null);
                            // The source is first converted to a temporary WAV; a failed
                            // conversion leaves createdTracks null.
                            if (splitEngine.checkResult(wavPath, ((MediaConverter) splitEngine.converter).convertToPcm(path, wavPath)) == null) {
                                break prepare;
                            }
                            spleeterTracks = splitEngine.splitTracks(fileId, FileUtils.getFileNameWithoutExtension(path), wavPath);
                            // A missing or empty split, or a cancel, deletes the WAV and leaves
                            // the item failed.
                            if (spleeterTracks == null || spleeterTracks.isEmpty() || splitEngine.isCancelled()) {
                                if (wavPath != null) {
                                    FileUtils.delete(wavPath);
                                }
                                break prepare;
                            }
                        } else {
                            wavPath = null;
                        }
                        ArrayList taskTracks = taskRepository.createTask(path, spleeterTracks, durationMs, fileId);
                        // Recording counts only when tracks were created and the engine was not
                        // cancelled; otherwise a WAV made here is deleted.
                        if (!taskTracks.isEmpty() && !splitEngine.isCancelled()) {
                            createdTracks = taskTracks;
                        } else if (wavPath != null) {
                            FileUtils.delete(wavPath);
                        }
                    }
                    if (createdTracks != null) {
                        // An empty string is added for each recorded source, so finish receives a
                        // non-empty list and posts state 3.
                        arrayList.add("");
                    }
                    // Duration is in milliseconds: 180000 gives 180.0, which is logged as both end
                    // and total, with speed 1.0.
                    float f2 = duration / 1000.0f;
                    Analytics.logSpleeterAudio(path, fileId, 0.0f, f2, 1.0f, f2, createdTracks != null);
                    // Storage under 100 MiB stops the batch after the current item.
                    if (SplitSession.hasLowStorage()) {
                        break;
                    }
                }
                owner.finish(arrayList);
                return;
            }
            case 1: {
                final TaskQueue queue = (TaskQueue) this.target;
                // A missing slot yields null, and the reply is dropped.
                final TaskWithTracks tracks = (TaskWithTracks) queue.runningTasks.remove(Integer.valueOf(this.index));
                if (tracks != null) {
                    queue.taskIdToSlot.remove(Long.valueOf(tracks.task.id));
                    queue.pendingTasks.remove(Long.valueOf(tracks.task.id));
                    // The slot is freed and the next pending task is submitted before the reply is
                    // parsed.
                    queue.submitPending();
                    String result = (String) this.payload;
                    switch (queue.mode) {
                        case 0: {
                            SplitterTaskManager taskManager = queue.owner;
                            try {
                                JSONObject json = new JSONObject(result);
                                // In mode 0, status 0 sets state 6 and stores data.task_id as
                                // text. Any other status leaves the task unsaved.
                                if (json.getInt("status") == 0) {
                                    tracks.task.setState(6);
                                    tracks.task.result = "" + json.getJSONObject("data").getInt("task_id");
                                    taskManager.saveTask(tracks.task);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                SplitterTask task = tracks.task;
                                task.failFlag = 3;
                                taskManager.saveTask(task);
                            }
                            break;
                        }
                        default: {
                            SplitterTaskManager taskManager2 = queue.owner;
                            try {
                                final JSONObject json2 = new JSONObject(result);
                                int status = json2.getInt("status");
                                // In other modes, status 9003 passes data.output_info to the
                                // result store, and status 0 sets state 5 with data.input_path.
                                // Any other status sets state 3.
                                if (status == 9003) {
                                    TaskResultStore.repository.saveResult(tracks.task, json2.getJSONObject("data").getString("output_info"));
                                    break;
                                }
                                if (status == 0) {
                                    tracks.task.setState(5);
                                    tracks.task.result = json2.getJSONObject("data").getString("input_path");
                                    taskManager2.saveTask(tracks.task);
                                    break;
                                }
                                tracks.task.setState(3);
                                taskManager2.saveTask(tracks.task);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                SplitterTask task = tracks.task;
                                task.failFlag = 2;
                                taskManager2.saveTask(task);
                            }
                            break;
                        }
                    }
                }
                return;
            }
            case 2: {
                final SplitterTaskManager splitterTaskManager = (SplitterTaskManager) this.target;
                // Applies the same bookkeeping as kind 1 to the manager's maps: it removes the
                // slot and id entries and starts the next upload. It then saves the task in state
                // 5 with the payload as its result.
                final TaskWithTracks tracks = (TaskWithTracks) ((HashMap) splitterTaskManager.activity).remove(Integer.valueOf(this.index));
                if (tracks != null) {
                    ((HashMap) splitterTaskManager.taskIdToRequest).remove(Long.valueOf(tracks.task.id));
                    ((HashMap) splitterTaskManager.pendingTasks).remove(Long.valueOf(tracks.task.id));
                    splitterTaskManager.uploadPending();
                    tracks.task.setState(5);
                    SplitterTask task = tracks.task;
                    task.result = (String) this.payload;
                    ((SplitterTaskManager) splitterTaskManager.primaryView).saveTask(task);
                }
                return;
            }
            default:
                return;
        }
    }
}
