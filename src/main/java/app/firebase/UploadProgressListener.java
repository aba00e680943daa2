/*
 * Forwards upload progress to observers. Each snapshot is logged with total and transferred bytes.
 * If a progress callback is set, the task's TaskWithTracks is looked up in the callback's map. The
 * task's id and both byte counts are written into the callback's TaskProgressData, which is then
 * published through its MutableLiveData.
 */
package app.firebase;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.UploadTask;

import java.util.HashMap;

import app.dispatch2.SplitterTaskManager;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskProgressData;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskWithTracks;

public final class UploadProgressListener implements OnProgressListener<UploadTask.TaskSnapshot> {

    public final UploadManager manager;
    public final int taskId;

    public UploadProgressListener(UploadManager manager, int taskId) {
        this.manager = manager;
        this.taskId = taskId;
    }

    @Override
    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
        Log.i("RaHttp",
                "upload onTaskProgress t:" + taskSnapshot.getTotalByteCount() + ", p:" + taskSnapshot.getBytesTransferred());
        SplitterTaskManager callback = this.manager.onProgressCallback;
        if (callback != null) {
            long totalByteCount = taskSnapshot.getTotalByteCount();
            long bytesTransferred = taskSnapshot.getBytesTransferred();
            // The int id is boxed to an Integer key. A task with no entry in the map yields null
            // and its progress is not published.
            TaskWithTracks tracks = (TaskWithTracks) ((HashMap) callback.activity).get(this.taskId);
            if (tracks != null) {
                long id = tracks.task.id;
                // One TaskProgressData object is mutated and re-published on every update, so
                // observers see the latest values in the same instance. Example: total 1000 and
                // transferred 250 give total 1000 and progress 250.
                TaskProgressData progressData = (TaskProgressData) callback.handler;
                progressData.id = id;
                progressData.total = totalByteCount;
                // The MutableLiveData update must run on the main thread.
                progressData.progress = bytesTransferred;
                ((MutableLiveData) callback.hideRunnable).setValue(progressData);
            }
        }
    }
}
