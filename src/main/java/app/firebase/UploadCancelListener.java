/*
 * When a Firebase Storage upload is cancelled, logs it and removes that task's entry, keyed by the
 * boxed task id, from the manager's task map.
 */
package app.firebase;

import android.util.Log;

import com.google.android.gms.tasks.OnCanceledListener;

public final class UploadCancelListener implements OnCanceledListener {

    public final UploadManager manager;
    public final int taskId;

    public UploadCancelListener(UploadManager manager, int taskId) {
        this.manager = manager;
        this.taskId = taskId;
    }

    @Override
    public void onCanceled() {
        Log.i("RaHttp", "upload onTaskCanceled");
        this.manager.tasks.remove(Integer.valueOf(this.taskId));
    }
}
