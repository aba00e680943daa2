package app.listeners;

import android.view.View;

import app.cache.DownloadManager;
import app.core.ActivityStackManager;
import app.core.AppContextHolder;
import app.core.MusicDownloadTask;
import app.model.DownloadTask;
import app.model.MusicItem;
import app.util.ListUtils;

import com.dorvirix.musiclib.ui.MusicPreviewActivity;

import java.util.ArrayList;

/**
 * Handles the button clicks of a {@link MusicPreviewActivity}.
 */
public final class MusicPreviewClickListener implements View.OnClickListener {


    /**
     * Which button is handled: 0 downloads the shown item, 1 applies the current file,
     * anything else leaves the preview.
     */
    public final int action;

    /**
     * The activity whose buttons are handled.
     */
    public final MusicPreviewActivity activity;

    /**
     * Creates a new click listener.
     * @param previewActivity The {@link MusicPreviewActivity}
     * that is currently running.
     * @param action The button that is handled.
     */
    public MusicPreviewClickListener(MusicPreviewActivity previewActivity, int action) {
        super();
        this.action = action;
        this.activity = previewActivity;
    }

    @Override
    public final void onClick(View view) {

        final MusicPreviewActivity previewActivity = this.activity;

        switch (this.action) {

            case 0 : {
                final MusicItem musicItem = previewActivity.musicItem;

                // With no item shown, nothing is downloaded.
                if (musicItem != null) {
                    final ActivityStackManager mainApp = AppContextHolder.stackManager;
                    mainApp.download(musicItem);
                }
                return;
            }

            case 1 : {
                final ActivityStackManager mainApp = AppContextHolder.stackManager;

                // currentId keys the completed download to apply. This is the same lookup as the
                // list's apply action.
                DownloadTask downloadTask = (DownloadTask) DownloadManager.INSTANCE.completedTasks.get(previewActivity.currentId);

                final ArrayList tasks = mainApp.downloadTasks;

                MusicDownloadTask task;

                // With no download tasks, the click does nothing.
                if (tasks.isEmpty()) {
                    task = null;
                } else {
                    task = (MusicDownloadTask) ListUtils.get(1, tasks);
                }

                if(task != null) {
                    task.start(downloadTask);
                }

                return;
            }

            default : {
                previewActivity.exitPreview();
                return;
            }

        }
    }
}
