/*
 * Tracks one batch of audio work and publishes its progress to observers. start installs a fresh
 * SplitEngine, clears earlier outputs and links the engine's state into the state mediator. A
 * worker runnable, often launched through runWhenStorageFree, calls advance before each item and
 * addOutput or finish at the end. finish posts the results and a final state code and winds down
 * EditTaskService, while cancel stops the engine and its converter. processing, serviceStarted and
 * inBackground decide when that service is started, updated or stopped.
 */
package app.task2;

import app.dispatch.SwitchRunnable;
import app.download2.AppExecutors;
import app.download2.FileUtils;
import app.listeners.CallbackDispatcher;
import app.media2.AppInfo;
import app.media3.MediaConverter;
import app.media3.VideoProcessor;
import app.support.PollTask;
import app.transcription.assets.ResourceHelper;

import util.TimeFormat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.App;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.service.EditTaskService;

public final class SplitSession {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayList outputs = new ArrayList();
    public final MutableLiveData outputsLive = new MutableLiveData();
    public final MutableLiveData resultsLive = new MutableLiveData();
    public final MutableLiveData positionLive = new MutableLiveData();
    /**
     * State codes posted here are 0 after start, 2 when cancelled with no results, 3 when at least
     * one result exists, and 4 when nothing was produced without a cancel. cancel puts 1 on the
     * engine's state.
     */
    public final MediatorLiveData state = new MediatorLiveData();
    public SplitEngine processor;
    public PollTask pendingUpdate;
    public int position;
    public int taskCount;
    public int index;
    public final AtomicBoolean processing = new AtomicBoolean(false);
    public final AtomicBoolean serviceStarted = new AtomicBoolean(false);
    public final AtomicBoolean inBackground = new AtomicBoolean(false);

    public final void runWhenStorageFree(Runnable action) {
        // Below 100 MiB (104857600 bytes) the action never runs, and the session finishes at once
        // with an empty list.
        if (hasLowStorage()) {
            finish(new ArrayList(0));
        } else {
            AppExecutors.INSTANCE.execute(action);
        }
    }

    public final void addOutput(String result) {
        // A null result is dropped but still finishes the session, reporting the outputs collected
        // so far.
        if (result != null) this.outputs.add(result);
        finish(this.outputs);
    }

    public final void finish(List done) {
        SplitEngine engine = this.processor;
        // Nothing is reported before start has created an engine.
        if (engine == null) return;
        // Posts a copy, so later changes to outputs do not alter the delivered list.
        this.resultsLive.postValue(new ArrayList(done));
        if (done.isEmpty()) {
            if (engine.isCancelled()) {
                this.state.postValue(Integer.valueOf(2));
            } else {
                this.state.postValue(Integer.valueOf(4));
                stopService(false);
            }
        } else {
            this.state.postValue(Integer.valueOf(3));
            stopService(true);
        }
        TimeFormat.getMainHandler().post(new SwitchRunnable(6, this, engine));
    }

    public final boolean advance(int step) {
        SplitEngine engine = this.processor;
        // Returning false ends the callers' item loops once the engine is cancelled or absent.
        if (engine == null || engine.isCancelled()) return false;
        this.position = step;
        this.positionLive.postValue(Integer.valueOf(step));
        if (this.serviceStarted.get()) {
            // Refreshes the service's progress for the new position.
            EditTaskService.startTask(AppInfo.INSTANCE.getContext(), this.position, this.taskCount);
        }
        return true;
    }

    public final void startForList(List sources, String format, int taskId) {
        String ext = ".aac";
        Iterator it = sources.iterator();
        while (it.hasNext()) {
            String path = ((SourceItem) it.next()).getPath();
            // Any FLAC or AMR source switches the input format to .flac; otherwise .aac is used.
            // The taskId argument becomes start's count.
            if (path.endsWith(".flac") || path.endsWith(".amr")) {
                ext = ".flac";
                break;
            }
        }
        start(taskId, ext, format);
    }

    public final void start(int count, String inputExt, String outputExt) {
        this.index = 0;
        SplitEngine oldEngine = this.processor;
        MediatorLiveData stateHolder = this.state;
        if (oldEngine != null) {
            // Detaching the old engine's state keeps it from driving the mediator after it is
            // replaced.
            stateHolder.removeSource(oldEngine.stateLive);
        }
        SplitEngine engine = new SplitEngine();
        engine.setFormats(inputExt, outputExt);
        this.processor = engine;
        this.taskCount = count;
        this.outputs.clear();
        // setValue requires the main thread, so start must be called there.
        this.outputsLive.setValue(null);
        this.resultsLive.setValue(null);
        this.position = 0;
        this.positionLive.setValue(0);
        stateHolder.setValue(0);
        stateHolder.addSource(this.processor.stateLive, new CallbackDispatcher(this, 9));
        markProcessing();
    }

    public final void postUpdate() {
        // Runs only on API 34 and later. The single PollTask is removed before posting, so at most
        // one copy waits in the queue.
        if (android.os.Build.VERSION.SDK_INT < 34) return;
        if (this.pendingUpdate == null) this.pendingUpdate = new PollTask(this, 4);
        this.handler.removeCallbacks(this.pendingUpdate);
        this.handler.post(this.pendingUpdate);
    }

    public final void stopService(boolean success) {
        Context context;
        this.processing.set(false);
        AtomicBoolean service = this.serviceStarted;
        if (service.get()) {
            if (this.inBackground.get()) {
                service.set(false);
                context = AppInfo.INSTANCE.getContext();
                // The index sent is the number of items not yet produced: taskCount 5 with 3
                // outputs gives 2.
                int pos = this.taskCount - this.outputs.size();
                int total = this.taskCount;
                Intent intent = new Intent(context, EditTaskService.class);
                intent.putExtra("task_action_key", 7);
                intent.putExtra("task_success", success);
                intent.putExtra("task_index", pos);
                intent.putExtra("task_total", total);
                try {
                    // Starting the service can throw; the error is printed and shutdown continues.
                    context.startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                service.set(false);
                EditTaskService.cancelTask(AppInfo.INSTANCE.getContext());
            }
        }
        PollTask pending = this.pendingUpdate;
        if (pending != null) {
            this.handler.removeCallbacks(pending);
            this.pendingUpdate = null;
        }
    }

    public static boolean hasLowStorage() {
        return FileUtils.getAvailableStorage() < 104857600L;
    }

    public final void markProcessing() {
        this.processing.set(true);
        if (this.inBackground.get()) {
            postUpdate();
        }
    }

    public final void resume(Context context) {
        this.inBackground.set(true);
        // The service starts only if work is running and the lifecycle monitor has a current
        // entry.
        if (this.processing.get() && App.instance.lifecycleMonitor.current() != null) {
            this.serviceStarted.set(true);
            EditTaskService.startTask(context, this.position, this.taskCount);
        }
    }

    /** Cancels the running work and forgets its outputs. */
    public final void clear() {
        cancel();
        this.outputs.clear();
    }

    public final void cancel() {
        Integer taskState = (Integer) this.state.getValue();
        // A mediator state of 1 makes the call return without touching the engine or the
        // processing flag.
        if (taskState != null && taskState == 1) return;
        SplitEngine engine = this.processor;
        if (engine != null && !engine.isCancelled()) {
            MutableLiveData state = engine.stateLive;
            engine.state = 1;
            state.postValue(1);
            ResourceHelper helper = (ResourceHelper) engine.runningTask;
            if (helper != null) {
                ((AtomicBoolean) helper.pendingItems).set(true);
                engine.runningTask = null;
            }
            MediaConverter converter = (MediaConverter) engine.converter;
            converter.cancelled = true;
            for (VideoProcessor processor : (ArrayList<VideoProcessor>) converter.target) processor.cancel();
        }
        this.processing.set(false);
    }
}
