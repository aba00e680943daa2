/*
 * Only logs when an upload pauses. Unlike the other upload listeners it keeps no task id and
 * changes no state.
 */
package app.firebase;

import android.util.Log;

import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.UploadTask;

public final class UploadPausedListener implements OnPausedListener<UploadTask.TaskSnapshot> {

    public final UploadManager manager;

    public UploadPausedListener(UploadManager manager, int taskId) {
        this.manager = manager;
    }

    @Override
    public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
        Log.i("RaHttp", "upload onTaskPaused");
    }
}
