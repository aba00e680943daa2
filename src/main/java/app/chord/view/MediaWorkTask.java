package app.chord.view;

import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.os.AsyncTask;

import androidx.core.app.JobIntentService;

import app.compat.WorkEngine;
import app.dispatch.ActionRunnable;
import app.util.TimeFormat;
import app.work.WorkItemWrapper;

/**
 * One task class with two behaviours picked by mode: 0 looks up a track's duration, 1 drains the
 * queued work of a JobIntentService.
 */
public final class MediaWorkTask extends AsyncTask {

    public final int mode;
    public Object target;

    public MediaWorkTask() {
        this.mode = 0;
    }

    public MediaWorkTask(JobIntentService service) {
        this.mode = 1;
        this.target = service;
    }

    /**
     * Mode 0 expects execute to be given a TrackInfo array and reads only its first element.
     */
    @Override
    public final Object doInBackground(Object[] params) {
        switch (this.mode) {
            case 0: {
                TrackInfo trackInfo = ((TrackInfo[]) params)[0];
                long duration = TimeFormat.getDuration(trackInfo.getPath());
                // A zero duration counts as unknown and leaves the stored default untouched.
                if (duration != 0) {
                    trackInfo.setDefaultDuration(duration);
                }
                return null;
            }
            default: {
                JobIntentService jobIntentService;

                JobWorkItem dequeueWork;
                WorkItemWrapper workItem;
                // Loops until nothing is dequeued. A null params is treated like an empty queue,
                // which ends the loop and the task.
                while (true) {
                    jobIntentService = (JobIntentService) this.target;
                    jobIntentService.a.getClass();
                    WorkEngine jobServiceEngine = jobIntentService.a;
                    synchronized (jobServiceEngine.lock) {
                        JobParameters jobParameters = jobServiceEngine.params;
                        if (jobParameters == null) {
                            dequeueWork = null;
                        } else {
                            dequeueWork = jobParameters.dequeueWork();
                        }
                    }
                    if (dequeueWork == null) {
                        workItem = null;
                    } else {
                        // The extras class loader is set before the intent is used, so parcelable
                        // extras resolve against the service's classes.
                        dequeueWork.getIntent().setExtrasClassLoader(jobServiceEngine.service.getClassLoader());
                        WorkItemWrapper wrapper = new WorkItemWrapper();
                        wrapper.engine = jobServiceEngine;
                        wrapper.item = dequeueWork;
                        workItem = wrapper;
                    }

                    if (workItem == null) {
                        return null;
                    }
                    JobIntentService service = (JobIntentService) this.target;
                    ((JobWorkItem) workItem.item).getIntent();
                    service.a();
                    WorkEngine engine = (WorkEngine) workItem.engine;

                    // The item is completed only after service.a() returns. If params became null
                    // in the meantime, completion is skipped.
                    synchronized (engine.lock) {
                        JobParameters jobParameters2 = engine.params;
                        if (jobParameters2 != null) {
                            jobParameters2.completeWork((JobWorkItem) workItem.item);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCancelled(Object obj) {
        switch (mode) {
            case 0:
                super.onCancelled(obj);
                break;
            case 1:
                ((JobIntentService) target).getClass();
                break;
        }
    }

    @Override
    public final void onPostExecute(Object obj) {
        switch (mode) {
            case 0: {
                ActionRunnable action;

                // In mode 0 the callback runs on completion only when one was set.
                if ((action = (ActionRunnable) this.target) != null) {
                    action.run();
                }
                break;
            }
            default: {
                ((JobIntentService) this.target).getClass();
                break;
            }
        }
    }
}
