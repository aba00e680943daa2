/*
 * Serves a MusicListFragment both as its row action handler and as its preview result callback.
 * Row action 0 opens the preview through the owner's launcher, 1 downloads the item, and 2 applies
 * it. Both applying and a preview result look up a completed DownloadTask by id in
 * DownloadManager.completedTasks. That task is then handed to the MusicDownloadTask that
 * ListUtils.get(1, …) returns from the app's downloadTasks list.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResult;
import androidx.fragment.app.FragmentActivity;

import app.cache.DownloadManager;
import app.core.ActivityStackManager;
import app.core.AppContextHolder;
import app.core.MusicDownloadTask;
import app.model.DownloadTask;
import app.model.MusicItem;
import app.music.MusicActionListener;
import app.util.ListUtils;

import com.dorvirix.musiclib.ui.MusicPreviewActivity;

import java.util.ArrayList;

public final class MusicItemActionListener implements MusicActionListener, ActivityResultCallback {

    public final MusicListFragment owner;

    public MusicItemActionListener(MusicListFragment owner) {
        this.owner = owner;
    }


    @Override
    public void onItemAction(View view, int position, int actionId) {

        final MusicListFragment owner = this.owner;
        final FragmentActivity context = owner.getActivity();

        // Does nothing when the fragment is no longer attached to an activity.
        if (context == null) return;

        // The row position is resolved through the owner's loader; a null item ends the call.
        final MusicItem musicItem = owner.persenter.getSong(position);

        if (musicItem == null) return;
        else {

            switch (actionId) {

                case 0 : {
                    // Preview Action
                    MusicPreviewActivity.launch(owner.previewLauncher, context, musicItem);
                    return;
                }

                case 1: {
                    // Download Action
                    final ActivityStackManager mainApp = AppContextHolder.stackManager;
                    mainApp.download(musicItem);
                    return;
                }

                case 2: {
                    // Apply Action
                    final int applyAction = musicItem.id;
                    final ActivityStackManager mainApp3 = AppContextHolder.stackManager;

                    // Keyed by the item's id; whatever the lookup returns is passed to start as
                    // found.
                    DownloadTask downloadTask = (DownloadTask) DownloadManager.INSTANCE.completedTasks.get(applyAction);

                    final ArrayList tasks = mainApp3.downloadTasks;

                    final MusicDownloadTask taskTemplate;

                    // The emptiness check guards the ListUtils call, and with no tasks nothing is
                    // started.
                    if (tasks.isEmpty()) {
                        taskTemplate = null;
                    } else {
                        taskTemplate = (MusicDownloadTask) ListUtils.get(1, tasks);
                    }

                    if(taskTemplate != null) {
                        taskTemplate.start(downloadTask);
                    }
                    return;
                }

                default:
                    return;
            }
        }

    }

    @Override
    public void onActivityResult(Object result) {

        final ActivityResult previewResult = (ActivityResult) result;

        Intent data = previewResult.getData();

        int fileId;

        if (data != null) {
            // The preview reports the chosen file through the "k_file_id" extra. A result without
            // data, or without that extra, gives -1 and is ignored.
            fileId = data.getIntExtra("k_file_id", -1);
        } else {
            fileId = -1;
        }

        if (fileId != -1) {
            final ActivityStackManager mainApp = AppContextHolder.stackManager;

            DownloadTask downloadTask = (DownloadTask) DownloadManager.INSTANCE.completedTasks.get(fileId);

            final ArrayList tasks = mainApp.downloadTasks;

            MusicDownloadTask task;

            if (tasks.isEmpty()) {
                task = null;
            } else {
                task = (MusicDownloadTask) ListUtils.get(1, tasks);
            }

            if(task != null) {
                task.start(downloadTask);
            }
        }

    }
}
