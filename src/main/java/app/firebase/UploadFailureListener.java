/*
 * On a failed upload, logs the message and removes the task from the manager's map. If a
 * completion callback is set, it runs ManageActivityAction with the task id, 3 and that callback
 * on the shared executor.
 */
package app.firebase;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

import app.download2.AppExecutors;

import app.actions.ManageActivityAction;

import app.dispatch2.SplitterTaskManager;

public final class UploadFailureListener implements OnFailureListener {

    public final UploadManager manager;
    public final int taskId;

    public UploadFailureListener(UploadManager manager, int taskId) {
        this.manager = manager;
        this.taskId = taskId;
    }

    @Override
    public void onFailure(Exception exception) {
        Log.i("RaHttp", "upload Failed msg:" + exception.getMessage());
        this.manager.tasks.remove(Integer.valueOf(this.taskId));
        // The callback is read into a local once, so the null check and the use see the same
        // object.
        SplitterTaskManager callback = this.manager.onCompleteCallback;
        if (callback != null) {
            AppExecutors.instance.execute(new ManageActivityAction(this.taskId, 3, callback));
        }
    }
}
