/*
 * Runs as a started Android service that shows and removes the foreground notification for an edit
 * task. Each intent's "task_action_key" picks the step: 1 starts and shows progress, 2 stops, 3
 * and 4 update the notification, 6 shows a plain edit notice, and 7 posts the final result and
 * stops. Every stop path resets the static startTime to -1 and clears
 * TaskHolder.session.serviceStarted. startTime records when the first starting notification was
 * posted.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.service;

import app.task2.TaskHolder;

import app.core.TaskHelper;

import helper.ActivityHelper;

import compat.ApiCompat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.SparseLongArray;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

public class EditTaskService extends Service {
    public static final int DEFAULT_ACTION = 0;

    public TaskHelper notificationHelper;
    public static volatile long startTime = -1;

    /**
     * Sends action 1 with the task's index and total. Any exception from startService is caught
     * and printed, so the caller gets no signal that the start failed.
     */
    public static void startTask(Context context, int index, int total) {
        Intent intent = new Intent(context, EditTaskService.class);
        intent.putExtra("task_action_key", 1);
        intent.putExtra("task_index", index);
        intent.putExtra("task_total", total);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends action 2, which stops the service; failures are handled as in startTask.
     */
    public static void cancelTask(Context context) {
        Intent intent = new Intent(context, EditTaskService.class);
        intent.putExtra("task_action_key", 2);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, is ignored and the compatibility sticky mode is
        // returned.
        if (intent == null) return START_STICKY_COMPATIBILITY;
        // A missing action key counts as 1, so a bare intent starts the task notification. Keys
        // other than 1, 2, 3, 4, 6 and 7 do nothing.
        int action = intent.getIntExtra("task_action_key", 1);
        switch (action) {
            case 1:
                showTaskNotification(intent.getIntExtra("task_index", 0),
                    intent.getIntExtra("task_total", 0), true, false);
                break;
            case 2:
                stopTask();
                break;
            case 3:
                showTaskNotification(intent.getIntExtra("task_index", 0),
                    intent.getIntExtra("task_total", 0), false, true);
                break;
            case 4:
                showTaskNotification(intent.getIntExtra("task_index", 0),
                    intent.getIntExtra("task_total", 0), false, false);
                break;
            case 6:
                if (notificationHelper == null) notificationHelper = new TaskHelper(this);
                notificationHelper.showEditNotification(
                    getString(R.string.app_edit_notification_title),
                    getString(R.string.app_edit_notification_title));
                break;
            case 7:
                boolean success = intent.getBooleanExtra("task_success", false);
                int index = intent.getIntExtra("task_index", 0);
                int total = intent.getIntExtra("task_total", 0);
                if (notificationHelper == null) notificationHelper = new TaskHelper(this);
                Notification notification;
                try {
                    // Flag 2 is STOP_FOREGROUND_DETACH: the service leaves the foreground without
                    // removing the notification it showed.
                    stopForeground(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    TaskHelper helper = notificationHelper;
                    // Builds the result notification with the success flag, index and total. The
                    // last argument is false here and true in showTaskNotification.
                    notification = helper.buildTaskNotification(this,
                        ActivityHelper.createPendingIntent(this, "go_back"),
                        false, success, index, total, false);
                    try {
                        ((NotificationManager) helper.manager).notify(2, notification);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Resets the start time and the shared started flag before stopping, as stopTask
                // does, but without cancelling any notification.
                startTime = -1;
                TaskHolder.session.serviceStarted.set(false);
                stopSelf();
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Puts the service in the foreground under notification id 2, going through
     * ApiCompat.startEditForeground on Android 11 and later. If entering the foreground fails, the
     * error is printed and the method carries on.
     */
    public final void showTaskNotification(int index, int total, boolean start, boolean complete) {
        if (notificationHelper == null) {
            notificationHelper = new TaskHelper(this);
        }
        Notification notification;
        notification = notificationHelper.buildTaskNotification(this,
            ActivityHelper.createPendingIntent(this, "go_back"),
            start, complete, index, total, true);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ApiCompat.startEditForeground(this, notification);
            } else {
                startForeground(2, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a starting call stamps startTime, and only while it is still -1, so repeated starts
        // keep the first time.
        if (start && startTime < 0) {
            startTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public final void onTimeout(int startId, int fgsType) {
        // The platform calls onTimeout when a foreground service's time limit runs out. Here it
        // shows the plain edit notice, stops the service and cancels the shared session.
        super.onTimeout(startId, fgsType);
        if (notificationHelper == null) {
            notificationHelper = new TaskHelper(this);
        }
        try {
            notificationHelper.showEditNotification(
                getString(R.string.app_edit_notification_title),
                getString(R.string.app_edit_notification_title));
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopTask();
        TaskHolder.session.cancel();
    }

    /**
     * Only when a helper exists are id 2 removed from its last-shown-time map and the notification
     * tagged "channel_edit" with id 2 cancelled. The start time and shared started flag are reset
     * either way before the service stops.
     */
    public final void stopTask() {
        TaskHelper helper = notificationHelper;
        if (helper != null) {
            ((SparseLongArray) helper.lastShowTimeMap).delete(2);
            ((NotificationManager) helper.manager).cancel("channel_edit", 2);
        }
        startTime = -1;
        TaskHolder.session.serviceStarted.set(false);
        stopSelf();
    }
}
