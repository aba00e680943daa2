/*
 * On a finished upload, logs it and removes the task from the manager's map. If a completion
 * callback is set, it runs TaskRunnable on the shared executor with the callback, the task id, the
 * uploaded object's storage path and 2.
 */
package app.firebase;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.UploadTask;

import java.io.File;

import app.dispatch2.SplitterTaskManager;

import app.task2.TaskRunnable;

import app.download2.AppExecutors;

public final class UploadSuccessListener implements OnSuccessListener<UploadTask.TaskSnapshot> {

    public final UploadManager manager;
    public final int taskId;

    public UploadSuccessListener(UploadManager manager, int taskId, File file) {
        this.manager = manager;
        this.taskId = taskId;
    }

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        Log.i("RaHttp", "upload onTaskCompleted");
        this.manager.tasks.remove(Integer.valueOf(this.taskId));
        SplitterTaskManager callback = this.manager.onCompleteCallback;
        if (callback != null) {
            // The snapshot's StorageReference gives the object's path inside the storage bucket.
            String path = taskSnapshot.getStorage().getPath();
            AppExecutors.instance.execute(new TaskRunnable(callback, this.taskId, path, 2));
        }
    }
}
