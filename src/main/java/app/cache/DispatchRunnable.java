/*
 * Runs one of many unrelated small jobs, chosen by kind in run(), with target and arg as its two
 * inputs, cast to whatever that kind expects. The jobs cover a disk text cache (writing an entry
 * and scanning its folder), androidx.work start and finish steps, font and listener callbacks,
 * billing timeouts and setup callbacks, a list-diff walk, an event-loop drain, a countdown text
 * tick, and an activity stop made through reflection. Every case returns at the end of its own
 * block, so kinds never share steps. Callers must pair each kind with the target and arg types it
 * casts to, or run() throws ClassCastException.
 */
package app.cache;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.s_2;

import com.google.android.gms.internal.play_billing.zzbw;
import com.google.android.gms.internal.play_billing.zzc;
import com.google.android.gms.internal.play_billing.zzjd;
import com.dorvirix.android.donate.widget.CountingDownTextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kotlin.coroutines.EmptyCoroutineContext;

import app.billing.BillingCallback;
import app.billingclient.BillingClient;
import app.billingclient.BillingClientStateListener;
import app.billingclient.BillingConstants2;
import app.billingclient.BillingResult;
import app.common.DualResult;
import app.common.OldPurchaseParams;
import app.concurrent.main.TaskDispatcher;
import app.core.BillingSetupHolder;
import app.core.MathUtils;
import app.core.WorkSpec;
import app.coroutines.CoroutineBuilders;
import app.coroutines.CoroutineJob;
import app.coroutines.Dispatcher;
import app.coroutines.Listener;
import app.coroutines.ResultEvent;
import app.crash.Message2;
import app.diskcache.CacheConfig;
import app.download.DelayedWorkTracker;
import app.font.FontCallback;
import app.fontloader.ResultDispatcher;
import app.future.ImmediateFuture;
import app.future.ResultFuture;
import app.heap.EventLoop;
import app.lang.Unit;
import app.media2.PositionListener;
import app.purchase.PurchaseHandler;
import app.recreate.CallbacksHolder;
import app.recreate.RecreateHelper;
import app.scope.Key;
import app.scope.Scope;
import app.scope.ScopeImpl;
import app.serial.ForegroundUpdater;
import app.serial.ForegroundWorker;
import app.serial.ItemRequest;
import app.serial.SerialExecutor;
import app.splitter.WorkRequestInfo;
import app.splitter.WorkScheduler;
import app.target.TargetFactory;
import app.task.TaskContext;
import app.ui.listener.MultiFunction;

/**
 * Runs one of several small tasks, chosen by {@code kind}.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run(); 0 through 25 each have a case, and any other value runs the
     * reflective stop call.
     */
    public final int kind;
    /**
     * Not final, because kind 21 overwrites it with each next task it pulls from the event loop.
     */
    public Object target;
    public final Object arg;

    public DispatchRunnable(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    /**
     * Always runs as kind 13; the purchase params are not kept.
     */
    public DispatchRunnable(BillingClient billingClient, BillingCallback billingCallback, OldPurchaseParams params) {
        this.kind = 13;
        this.target = billingClient;
        this.arg = billingCallback;
    }

    /**
     * The boolean is not stored; this form differs from the first constructor only in argument
     * order.
     */
    public DispatchRunnable(Object arg, int kind, Object target, boolean flag) {
        this.kind = kind;
        this.arg = arg;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Writes arg as the text of the cache file for key target, but only while the
                // shared config is set and still writable, then adds the change in file size to
                // the running total.
                CacheConfig cacheConfig = CacheHolder.INSTANCE.cache;
                if (cacheConfig != null) {
                    String str = (String) this.arg;
                    if (cacheConfig.writable) {
                        File file = new File(cacheConfig.dir, MathUtils.cacheKey((String) this.target) + ".cache");
                        // The old length is read before writing, so the total grows by the
                        // difference and not by the full size; a file that does not exist yet has
                        // length 0.
                        long previous = file.length();
                        File parent = file.getParentFile();
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }
                        FileWriter fw = null;
                        try {
                            // Passing false opens the file for overwrite, so each write replaces
                            // the entry's earlier text.
                            fw = new FileWriter(file, false);
                            fw.write(str);
                            try {
                                fw.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            long current = cacheConfig.totalSize;
                            // Example: a 1,000-byte entry rewritten as 1,500 bytes, with a total
                            // of 10,000,000, gives 1,500 - 1,000 + 10,000,000 = 10,000,500.
                            long length = file.length() - previous + current;
                            cacheConfig.totalSize = length;
                            // Writing stays on while the cache is below 20 MiB.
                            cacheConfig.writable = length < 20971520L;
                        } catch (Exception unused) {
                            // On a write error the writer is closed, the error is dropped, and the
                            // total and writable flag are left unchanged.
                            if (fw != null) try {
                                fw.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (Throwable th) {
                            if (fw != null) try {
                                fw.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            throw th;
                        }
                    }
                }
                return;
            }
            case 1: {
                // Scans the cache folder target, creating it if absent, and adds the size of each
                // kept file to arg's total. The total is added to, not reset, so it builds on
                // whatever value the config already held.
                File file = (File) this.target;
                if (!file.exists()) {
                    file.mkdirs();
                }
                String[] list = file.list();
                CacheConfig cacheConfig = (CacheConfig) this.arg;
                if (list != null) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // Files older than a day are deleted; the rest count toward the cache size.
                    for (String str : list) {
                        File file2 = new File(file, str);
                        // A file younger than 86,400,000 ms, or one whose delete failed, is kept
                        // and counted. For example, a file modified 23 hours ago counts, and one
                        // from 25 hours ago is deleted.
                        if (currentTimeMillis - file2.lastModified() < 86400000 || !file2.delete()) {
                            long length2 = file2.length();
                            long current = cacheConfig.totalSize;
                            cacheConfig.totalSize = length2 + current;
                        }
                    }
                }
                // This also runs when the folder could not be listed, so writable then reflects
                // only the total the config already had.
                cacheConfig.writable = cacheConfig.totalSize < 20971520L;
                return;
            }
            case 2: {
                // When target completes, starts the worker and ties the work future to the
                // worker's own future. The whole step is skipped when the work future's value is
                // already an ImmediateFuture.
                WorkRequestInfo workInfo = (WorkRequestInfo) this.arg;
                if (!(workInfo.future.value instanceof ImmediateFuture)) {
                    // get() blocks until target is done and rethrows its failure; the catch then
                    // sets that failure on the work future and the worker is not started.
                    try {
                        ((ResultFuture) this.target).get();
                        s_2.d().a(WorkRequestInfo.TAG, "Starting work for " + workInfo.workSpec.workerClassName);
                        WorkRequestInfo startedInfo = (WorkRequestInfo) this.arg;
                        startedInfo.future.setFuture(startedInfo.worker.startWork());
                    } catch (Throwable th) {
                        ((WorkRequestInfo) this.arg).future.setException(th);
                    }
                }
                return;
            }
            case 3: {
                // Collects the finished work future's result. A null result, a cancellation or a
                // failure is only logged, and the finally block calls onWorkFinished in every
                // case.
                String workDescription = (String) this.target;
                WorkRequestInfo workInfo = (WorkRequestInfo) this.arg;
                try {
                    try {
                        androidx.work.q_2 result = (androidx.work.q_2) workInfo.future.get();
                        if (result == null) {
                            s_2.d().b(WorkRequestInfo.TAG, workInfo.workSpec.workerClassName + " returned a null result. Treating it as a failure.");
                        } else {
                            s_2.d().a(WorkRequestInfo.TAG, workInfo.workSpec.workerClassName + " returned a " + result + ".");
                            // result is set only for a non-null value, so a null or failed run
                            // leaves whatever workInfo.result already held.
                            workInfo.result = result;
                        }
                    } catch (CancellationException e) {
                        s_2 logger = s_2.d();
                        if (logger.a <= 4) {
                            Log.i(WorkRequestInfo.TAG, workDescription + " was cancelled", e);
                        }
                    } catch (InterruptedException | ExecutionException e) {
                        s_2.d().c(WorkRequestInfo.TAG, workDescription + " failed because it threw an exception/error", e);
                    }
                } finally {
                    workInfo.onWorkFinished();
                }
                return;
            }
            case 4: {
                WorkSpec workSpec = (WorkSpec) this.target;
                s_2.d().a(DelayedWorkTracker.TAG, "Scheduling work " + workSpec.id);
                ((DelayedWorkTracker) this.arg).scheduler.schedule(workSpec);
                return;
            }
            case 5: {
                // The callback is read from target's second slot; when it is null, the typeface in
                // arg is dropped.
                DualResult currentRequest = (DualResult) this.target;
                FontCallback currentCallback = (FontCallback) currentRequest.second;
                if (currentCallback != null) {
                    currentCallback.onFontRetrieved((Typeface) this.arg);
                }
                return;
            }
            case 6: {
                ((ResultDispatcher) this.target).accept(this.arg);
                return;
            }
            case 7: {
                // Starts constraint tracking for the work id in target. The spec is looked up
                // under the scheduler's lock, and if it has constraints it is stored, together
                // with its listening job, under the context's lock.
                TaskContext taskContext = (TaskContext) this.arg;
                WorkScheduler workScheduler = taskContext.workManager.workScheduler;
                String workId = (String) this.target;
                Object mLock = workScheduler.lock;
                WorkSpec workSpec;
                // Only the lookup runs under the scheduler lock, and that lock is released before
                // the context lock is taken, so this case never holds both at once.
                synchronized (mLock) {
                    WorkRequestInfo currentWorker = workScheduler.getWorker(workId);
                    if (currentWorker != null) {
                        workSpec = currentWorker.workSpec;
                    } else {
                        workSpec = null;
                    }
                }
                // A missing worker, or a spec with no constraints, needs no tracking and ends the
                // task here.
                if (workSpec != null && workSpec.hasConstraints()) {
                    Object mLock2 = ((TaskContext) this.arg).lock;
                    // Both maps are keyed by the same idOf value, so each spec's job sits under
                    // the same key as the spec.
                    synchronized (mLock2) {
                        ((TaskContext) this.arg).trackedWorkSpecs.put(MathUtils.idOf(workSpec), workSpec);
                        TaskContext currentContext = (TaskContext) this.arg;
                        CoroutineJob job = TargetFactory.listen(currentContext.constraintsTracker, workSpec, ((TaskDispatcher) currentContext.taskExecutor).dispatcher, currentContext);
                        ((TaskContext) this.arg).trackedJobs.put(MathUtils.idOf(workSpec), job);
                    }
                }
                return;
            }
            case 8: {
                // Runs the queued task in arg. target's drain then runs under its lock whether or
                // not the task threw.
                try {
                    ((Runnable) this.arg).run();
                } finally {
                    SerialExecutor serialExecutor = (SerialExecutor) this.target;
                    synchronized (serialExecutor.lock) {
                        serialExecutor.drain();
                    }
                }
                return;
            }
            case 9: {
                // Once target yields the worker's foreground info, posts an ItemRequest on the
                // updater's executor and chains the worker's future to that request's future.
                ForegroundWorker foregroundWorker = (ForegroundWorker) this.arg;
                if (!(foregroundWorker.future.value instanceof ImmediateFuture)) {
                    try {
                        androidx.work.j_2 foregroundInfo = (androidx.work.j_2) ((ResultFuture) this.target).get();
                        if (foregroundInfo == null) {
                            // A null info becomes an exception, which the catch below sets on the
                            // worker's future.
                            throw new IllegalStateException("Worker was marked important (" + foregroundWorker.workSpec.workerClassName + ") but did not provide ForegroundInfo");
                        }
                        s_2.d().a(ForegroundWorker.TAG, "Updating notification for " + foregroundWorker.workSpec.workerClassName);
                        ForegroundWorker currentWorker = (ForegroundWorker) this.arg;
                        ResultFuture workerFuture = currentWorker.future;
                        ForegroundUpdater foregroundUpdater = currentWorker.foregroundUpdater;
                        Context context = currentWorker.context;
                        UUID id = currentWorker.worker.getId();
                        ResultFuture updateFuture = new ResultFuture();
                        ItemRequest request = new ItemRequest(foregroundUpdater, updateFuture, id, foregroundInfo, context, 0);
                        foregroundUpdater.taskExecutor.execute(request);
                        // From here the worker's future follows updateFuture instead of settling
                        // on its own.
                        workerFuture.setFuture(updateFuture);
                    } catch (Throwable th) {
                        ((ForegroundWorker) this.arg).future.setException(th);
                    }
                }
                return;
            }
            case 10: {
                BillingClient billingClient = (BillingClient) this.target;
                BillingResult timeoutResult = BillingConstants2.SERVICE_TIMEOUT;
                // Reports a timeout under code 3 and then hands the same timeout result to the
                // callback. Kinds 13, 14 and 15 follow the same pattern with codes 4, 7 and 9 and
                // their own callbacks.
                billingClient.reportFailure(3, timeoutResult, zzjd.EXECUTE_ASYNC_TIMEOUT);
                ((BillingCallback) this.arg).onResponse(timeoutResult);
                return;
            }
            case 11: {
                BillingClient billingClient = (BillingClient) this.target;
                BillingResult billingResult = (BillingResult) this.arg;
                // Forwards arg to the broadcast manager's listener, with null as the second
                // argument; when no listener is set, it only logs.
                if (((BillingClientStateListener) billingClient.broadcastManager.listener) != null) {
                    ((BillingClientStateListener) billingClient.broadcastManager.listener).onUpdate(billingResult, null);
                    return;
                }
                zzc.zzo("BillingClient", "No valid listener is set in BroadcastManager");
                return;
            }
            case 12: {
                Future future = (Future) this.target;
                // A future that already finished or was cancelled is left alone. Otherwise it is
                // cancelled with interruption, and the runnable in arg runs if one was given.
                if (future.isDone() || future.isCancelled()) {
                    return;
                }
                future.cancel(true);
                zzc.zzo("BillingClient", "Async task is taking too long, cancel it!");
                Runnable runnable = (Runnable) this.arg;
                if (runnable == null) {
                    return;
                }
                runnable.run();
                return;
            }
            case 13: {
                BillingClient billingClient = (BillingClient) this.target;
                BillingResult timeoutResult = BillingConstants2.SERVICE_TIMEOUT;
                billingClient.reportFailure(4, timeoutResult, zzjd.EXECUTE_ASYNC_TIMEOUT);
                ((BillingCallback) this.arg).onResult(timeoutResult);
                return;
            }
            case 14: {
                BillingClient billingClient = (BillingClient) this.target;
                BillingResult timeoutResult = BillingConstants2.SERVICE_TIMEOUT;
                billingClient.reportFailure(7, timeoutResult, zzjd.EXECUTE_ASYNC_TIMEOUT);
                ((PurchaseHandler) this.arg).onPurchasesResult(timeoutResult, new DualResult(zzbw.zzk(), zzbw.zzk()));
                return;
            }
            case 15: {
                BillingClient billingClient = (BillingClient) this.target;
                BillingResult timeoutResult = BillingConstants2.SERVICE_TIMEOUT;
                zzjd timeoutReason = zzjd.EXECUTE_ASYNC_TIMEOUT;
                billingClient.reportFailure(9, timeoutResult, timeoutReason);
                ((PositionListener) this.arg).onListResult(timeoutResult, zzbw.zzk());
                return;
            }
            case 16: {
                BillingSetupHolder billingSetupHolder = (BillingSetupHolder) this.target;
                BillingResult billingResult = (BillingResult) this.arg;
                // Any throwable from the setup call is logged rather than propagated, including
                // one caused by a null listener, so it does not escape run().
                try {
                    ((BillingClient) billingSetupHolder.client).setupListener.onBillingSetupFinished(billingResult);
                } catch (Throwable th) {
                    zzc.zzp("BillingClient", "Exception calling onBillingSetupFinished.", th);
                }
                return;
            }
            case 17: {
                // Kind 17 takes the listener from arg and the event from target, while kind 18
                // below takes the listener from target.
                Listener listener = (Listener) this.arg;
                listener.onEvent((ResultEvent) this.target);
                return;
            }
            case 18: {
                ((Listener) this.target).onMessage((Message2) this.arg);
                return;
            }
            case 19: {
                // Runs only when listUpdateCallback.g still equals diffResult.c; otherwise nothing
                // is applied. The new list is then stored, and the diff is replayed from the last
                // diagonal back to the first.
                androidx.recyclerview.widget.e_2 diffResult = (androidx.recyclerview.widget.e_2) this.arg;
                androidx.recyclerview.widget.g_2 listUpdateCallback = diffResult.d;
                if (listUpdateCallback.g == diffResult.c) {
                    // The new list is kept in e, with an unmodifiable view of it in f, before any
                    // update call is made.
                    listUpdateCallback.f = Collections.unmodifiableList(listUpdateCallback.e = diffResult.b);
                    androidx.recyclerview.widget.s_2 diff2 = (androidx.recyclerview.widget.s_2) this.target;
                    androidx.recyclerview.widget.h_2 batchingCallback = new androidx.recyclerview.widget.h_2(listUpdateCallback.a);
                    ArrayDeque arrayDeque = new ArrayDeque();
                    ArrayList arrayList = diff2.a;
                    // oldPos and newPos start at diff2.e and diff2.f, and currentSize is lowered
                    // for each removal and raised for each insertion as they are replayed.
                    int index = arrayList.size() - 1;
                    int currentSize = diff2.e;
                    int newPos = diff2.f;
                    int oldPos = currentSize;
                    // Walk the diagonals from the end, emitting removals, insertions, moves and changes.
                    while (index >= 0) {
                        androidx.recyclerview.widget.r_2 diagonal = (androidx.recyclerview.widget.r_2) arrayList.get(index);
                        int diagonalSize = diagonal.c;
                        int oldEnd = diagonal.a + diagonalSize;
                        int newEnd = diagonal.b + diagonalSize;
                        int[] oldFlags = diff2.b;
                        androidx.recyclerview.widget.c_2 payloadCallback = diff2.d;
                        // Old positions past this diagonal's end are items outside it. Working
                        // from the end means each step leaves every lower position unchanged.
                        while (oldPos > oldEnd) {
                            oldPos--;
                            int flag = oldFlags[oldPos];
                            // When bit 4 or 8 is set, flag >> 4 is the item's index in the other
                            // list; for example, flag 0x34 has bit 4 set and gives index 3. A
                            // matching postponed entry in the deque is paired now; otherwise a new
                            // entry is queued, holding the mirrored position currentSize - oldPos
                            // - 1.
                            if ((flag & 12) != 0) {
                                int newIndex = flag >> 4;
                                androidx.recyclerview.widget.t_2 postponed = androidx.recyclerview.widget.s_2.a(arrayDeque, newIndex, false);
                                if (postponed != null) {
                                    int position = currentSize - postponed.b - 1;
                                    batchingCallback.c(oldPos, position);
                                    if ((flag & 4) != 0) {
                                        payloadCallback.c(oldPos, newIndex);
                                        batchingCallback.b(position, 1);
                                    }
                                } else {
                                    arrayDeque.add(new androidx.recyclerview.widget.t_2(oldPos, currentSize - oldPos - 1, true));
                                }
                            } else {
                                int start;
                                // Other old items are removals. One at oldPos or oldPos + 1 next
                                // to a pending type-2 batch extends it downward: a batch with
                                // start 5 and count 2 meeting oldPos 4 becomes start 4, count 3.
                                // Otherwise a() is called and a new batch of one begins.
                                if (batchingCallback.b == 2 && (start = batchingCallback.c) >= oldPos && start <= oldPos + 1) {
                                    batchingCallback.d++;
                                    batchingCallback.c = oldPos;
                                } else {
                                    batchingCallback.a();
                                    batchingCallback.c = oldPos;
                                    batchingCallback.d = 1;
                                    batchingCallback.b = 2;
                                }
                                currentSize--;
                            }
                        }
                        // The same walk over new positions past the diagonal's end, reading flags
                        // from diff2.c and queuing entries marked false.
                        while (newPos > newEnd) {
                            newPos--;
                            int flag = diff2.c[newPos];
                            if ((flag & 12) != 0) {
                                int oldIndex = flag >> 4;
                                androidx.recyclerview.widget.t_2 postponed = androidx.recyclerview.widget.s_2.a(arrayDeque, oldIndex, true);
                                if (postponed == null) {
                                    arrayDeque.add(new androidx.recyclerview.widget.t_2(newPos, currentSize - oldPos, false));
                                } else {
                                    batchingCallback.c(currentSize - postponed.b - 1, oldPos);
                                    if ((flag & 4) != 0) {
                                        payloadCallback.c(oldIndex, newPos);
                                        batchingCallback.b(oldPos, 1);
                                    }
                                }
                            } else {
                                int start = batchingCallback.c;
                                int count = batchingCallback.d;
                                // An insertion joins a pending type-1 batch when oldPos lies
                                // within start to start + count, and the batch start moves to the
                                // smaller of the two positions.
                                if (batchingCallback.b == 1 && oldPos >= start && oldPos <= start + count) {
                                    batchingCallback.d = count + 1;
                                    batchingCallback.c = Math.min(oldPos, start);
                                } else {
                                    batchingCallback.a();
                                    batchingCallback.c = oldPos;
                                    batchingCallback.d = 1;
                                    batchingCallback.b = 1;
                                }
                                currentSize++;
                            }
                        }
                        oldPos = diagonal.a;
                        int oldItem = oldPos;
                        int newItem = diagonal.b;
                        // Inside the diagonal the two lists pair up item by item. Each old item
                        // whose low four flag bits equal 2 gets payloadCallback.c and a one-item
                        // batchingCallback.b.
                        for (int item = 0; item < diagonalSize; item++) {
                            if ((oldFlags[oldItem] & 15) == 2) {
                                payloadCallback.c(oldItem, newItem);
                                batchingCallback.b(oldItem, 1);
                            }
                            oldItem++;
                            newItem++;
                        }
                        index--;
                        // The next, earlier diagonal's walk starts from this diagonal's start
                        // positions in both lists.
                        newPos = diagonal.b;
                    }
                    batchingCallback.a();
                    listUpdateCallback.a();
                }
                return;
            }
            case 20: {
                // Completes target with the worker's foreground info, or with the exception
                // getForegroundInfo throws, so the future is settled either way.
                ResultFuture future = (ResultFuture) this.target;
                try {
                    future.set(((Worker) this.arg).getForegroundInfo());
                } catch (Throwable th) {
                    future.setException(th);
                }
                return;
            }
            case 21: {
                // Runs target, then keeps pulling tasks from the event loop in arg until it
                // returns none. A task's exception is passed to CoroutineBuilders.handleException
                // and does not stop the loop.
                int runCount = 0;
                EventLoop eventLoop;
                Dispatcher dispatcher;
                while (true) {
                    try {
                        ((Runnable) this.target).run();
                    } catch (Throwable th) {
                        CoroutineBuilders.handleException(EmptyCoroutineContext.INSTANCE, th);
                    }
                    eventLoop = (EventLoop) this.arg;
                    Runnable nextTask = eventLoop.nextTask();
                    if (nextTask == null) {
                        return;
                    }
                    this.target = nextTask;
                    // From the 16th task on, hand this runnable back whenever the dispatcher asks for it.
                    if (++runCount < 16) {
                        continue;
                    }
                    // Example: with runCount at 16, a true isDispatchNeeded breaks out before the
                    // fetched task runs, and this runnable, now holding that task as target, is
                    // handed to dispatch. A false answer runs the task inline and asks again after
                    // the next fetch.
                    dispatcher = eventLoop.dispatcher;
                    if (dispatcher.isDispatchNeeded(eventLoop)) {
                        break;
                    }
                }
                dispatcher.dispatch(eventLoop, this);
                return;
            }
            case 22: {
                CountingDownTextView countingDownTextView = (CountingDownTextView) this.target;
                // Remaining time is the duration minus the time elapsed since startTime. It is
                // clamped at zero, which also marks the countdown finished.
                long elapsedMillis = SystemClock.elapsedRealtime();
                long startTime = countingDownTextView.startTime;
                long elapsed = elapsedMillis - startTime;
                long duration = countingDownTextView.getDuration() - elapsed;
                if (duration <= 0) {
                    duration = 0;
                    countingDownTextView.finished = true;
                }
                long seconds = duration / 1000;
                String format;
                // Under an hour the text is minutes:seconds.hundredths, and hours are added above
                // that. For example, 3,725,430 ms is 3,725 s and shows 01:02:05.43, while 65,430
                // ms shows 01:05.43.
                if (duration < 3600000) {
                    format = String.format("%02d:%02d.%02d", seconds / ((long) 60), seconds % ((long) 60), (duration % 1000) / 10);
                } else {
                    format = String.format("%02d:%02d:%02d.%02d", seconds / ((long) 3600), seconds % ((long) 3600) / ((long) 60), seconds % ((long) 60), (duration % 1000) / 10);
                }
                // The listener gets the shown text and the finished flag on every tick, including
                // the final tick at zero.
                countingDownTextView.setText(format);
                ((MultiFunction) this.arg).invoke(countingDownTextView.getText().toString(), countingDownTextView.finished);
                if (!countingDownTextView.finished) {
                    // Reposts itself after 10 ms, so one runnable drives every tick; the finished
                    // tick clears counting instead.
                    countingDownTextView.postDelayed((Runnable) this, 10);
                } else {
                    countingDownTextView.counting = false;
                }
                return;
            }
            case 23: {
                Scope scope = (Scope) this.target;
                Unit unit = Unit.INSTANCE;
                ((ScopeImpl) scope).complete((Key) this.arg, unit);
                return;
            }
            case 24: {
                ((CallbacksHolder) this.target).activity = this.arg;
                return;
            }
            case 25: {
                ((Application) this.target).unregisterActivityLifecycleCallbacks((CallbacksHolder) this.arg);
                return;
            }
            default: {
                try {
                    // Any kind outside 0 to 25 calls a stop method by reflection on receiver
                    // target with arg. It prefers performStopWithReason with a reason string and
                    // falls back to the two-argument performStop when the first is null.
                    Method method = RecreateHelper.performStopWithReason;
                    Object argument = this.arg;
                    Object receiver = this.target;
                    if (method != null) {
                        method.invoke(receiver, argument, Boolean.FALSE, "AppCompat recreation");
                    } else {
                        RecreateHelper.performStop.invoke(receiver, argument, Boolean.FALSE);
                    }
                } catch (RuntimeException e) {
                    // Only a plain RuntimeException whose message starts with "Unable to stop" is
                    // rethrown. Other runtime exceptions are dropped, and every other throwable,
                    // reflection failures included, is logged.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null && e.getMessage().startsWith("Unable to stop")) {
                        throw e;
                    }
                } catch (Throwable th) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", th);
                }
                return;
            }
        }
    }
}
