/*
 * Submits tasks to the server while keeping at most three requests in flight. Tasks wait in
 * pendingTasks keyed by task id. submitPending signs a parameter map, starts a create or prepare
 * call, and moves the task into runningTasks under the returned call id, which it also records in
 * taskIdToSlot. cancelTask uses that mapping to cancel the live network call and then refills the
 * freed slot. Call results arrive through onStart and onFinish, which post work to the main
 * thread.
 */
package app.task3;

import app.cache.CachedRequest;

import app.dispatch2.SplitterTaskManager;

import app.download2.AppExecutors;

import app.download2.FileUtils;

import app.download2.NetworkClient;

import app.download2.TaskRegistry;

import app.task2.TaskRunnable;

import audio.util.AppUtils;

import app.actions.ManageActivityAction;

import net.Cancellable;

import android.content.Context;

import java.util.HashMap;
import java.util.Set;
import java.util.TreeMap;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskWithTracks;

public final class TaskQueue extends CachedRequest {
    public final SplitterTaskManager owner;
    /**
     * Chooses the request: 0 uses the create call with an input path, and any other value uses the
     * prepare call.
     */
    public final int mode;
    public final int maxConcurrent;
    /**
     * Waiting tasks, keyed by task id as a Long.
     */
    public final HashMap pendingTasks;
    /**
     * Submitted tasks, keyed by the call id the registry returned; its size limits how many new
     * tasks can be sent.
     */
    public final HashMap runningTasks;
    /**
     * Maps task id to call id, which cancelTask uses to find the network call.
     */
    public final HashMap taskIdToSlot;
    /** Ids of the tasks this queue has taken on. */
    public final java.util.HashSet ids = new java.util.HashSet();

    public TaskQueue(Context context, SplitterTaskManager taskManager, int variant) {
        super(context);
        this.mode = variant;
        this.owner = taskManager;
        this.maxConcurrent = 3;
        this.pendingTasks = new HashMap();
        this.taskIdToSlot = new HashMap();
        this.runningTasks = new HashMap();
    }

    /**
     * Work on a response runs on the main thread, not inside this callback.
     */
    @Override // app.cache.CachedRequest
    public final void onStart(int slot, String url) {
        AppExecutors.MainThreadExecutor.execute(new TaskRunnable(this, slot, url, 1));
    }

    @Override // app.cache.CachedRequest
    public final void onFinish(int slot, String url) {
        AppExecutors.MainThreadExecutor.execute(new ManageActivityAction(this, slot, url));
    }

    /**
     * A task that is only pending is simply dropped. A submitted task also has its network call
     * cancelled and its registry entries removed, and then submitPending fills the slot it freed.
     * A task found in neither map is ignored.
     */
    public final void cancelTask(TaskWithTracks taskWithTracks) {
        this.pendingTasks.remove(Long.valueOf(taskWithTracks.task.id));

        Integer slot = (Integer) this.taskIdToSlot.get(taskWithTracks.task.id);
        if (slot != null) {
            this.runningTasks.remove(slot);
            TaskRegistry registry = NetworkClient.registry;
            Cancellable runningTask = (Cancellable) registry.callTasks.get(slot.intValue());
            if (runningTask != null) {
                ((Cancellable) runningTask).cancel();
                registry.callTasks.remove(slot.intValue());
                registry.slotTags.remove(slot.intValue());
            }
            submitPending();
        }
    }

    public final void submitPending() {
        HashMap pending = this.pendingTasks;
        if (!pending.isEmpty()) {
            HashMap running = this.runningTasks;
            int activeCount = running.size();
            // For example, with one request running, available is 2, so of four pending tasks two
            // are sent and two keep waiting.
            int available = this.maxConcurrent - activeCount;
            if (available > 0) {
                // Iterating over a copy of the keys lets pending.remove below run without a
                // ConcurrentModificationException.
                for (Long taskId : new java.util.ArrayList<Long>((Set<Long>) pending.keySet())) {
                    TaskWithTracks task = (TaskWithTracks) pending.get(taskId);
                    // A null entry is skipped without using up a slot.
                    if (task != null) {
                        TreeMap params = new TreeMap();
                        // Mode 0 sends the stored input path to the create endpoint; other modes use the prepare endpoint.
                        int requestType = this.mode;
                        switch (requestType) {
                            case 0:
                                params.put("input_path", task.task.result);
                                params.put("md5", task.task.sourceMD5);
                                params.put("output_format", FileUtils.getExtensionAfterDot(task.task.source));
                                params.put("output_type", task.task.stemType + "");
                                break;
                            default:
                                params.put("md5", task.task.sourceMD5);
                                params.put("output_format", FileUtils.getExtensionAfterDot(task.task.source));
                                params.put("output_type", task.task.stemType + "");
                                break;
                        }
                        // device_id comes from the inherited pendingUrls field and is added before
                        // signParams runs, so signing sees the full map.
                        params.put("device_id", (String) this.pendingUrls);
                        AppUtils.signParams(params);
                        int callId;
                        switch (requestType) {
                            case 0:
                                callId = NetworkClient.registry.createTask("https://api.service.example/v1.0/spleeter/task/create", params, null, this);
                                break;
                            default:
                                callId = NetworkClient.registry.prepareTask("https://api.service.example/v1.0/spleeter/task/prepare", params, this);
                                break;
                        }
                        // The registry's call id keys both maps, so cancelTask can later reach the
                        // same network call.
                        running.put(callId, task);
                        this.taskIdToSlot.put(task.task.id, callId);
                        pending.remove(taskId);

                        // The loop stops as soon as the free slots are used up; leftover tasks
                        // wait for a later submitPending.
                        int remaining = available - 1;
                        available = remaining;
                        if (remaining <= 0) {
                            return;
                        }
                    }
                }
            }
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
