package app.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseLongArray;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.concurrent.atomic.AtomicBoolean;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

/**
 * An R8-merged helper; what its fields hold depends on how it was built:
 * - new TaskHelper(context): the task and recording notification helper (manager, lastShowTimeMap);
 * - new TaskHelper(kind, flag): a two-slot holder (primary, secondary): the push picture loader
 *   (disk cache config, bitmap memory cache) or the jump-cut indicator (bounds Rect, Drawable);
 * - new TaskHelper(primary, secondary): a pair result;
 * - as SdkState.callback: the ad SDK's initialization callback (resetAll, resetState), which marks
 *   loaded/loading and runs primary (a Runnable, if one was given) on the main thread.
 */
public final class TaskHelper {
    public static final String CHANNEL_EDIT = "channel_edit";
    public static final String CHANNEL_RECORDER = "channel_recorder";
    public static final int ID_RECORDER = 1;
    public static final int ID_EDIT = 2;

    public final int kind;
    public final boolean flag;
    public Object primary;
    public Object secondary;

    public Object manager;
    public Object lastShowTimeMap;
    public Context context;

    public final AtomicBoolean loaded = new AtomicBoolean(false);
    public final AtomicBoolean loading = new AtomicBoolean(false);

    public TaskHelper(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }

    public TaskHelper(int kind) {
        this(kind, false);
    }

    public TaskHelper(Object primary, Object secondary) {
        this(0, false);
        this.primary = primary;
        this.secondary = secondary;
    }

    public TaskHelper(Context context) {
        this(0, false);
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.manager = context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.lastShowTimeMap = new SparseLongArray();
        createChannel(this.context, CHANNEL_EDIT);
    }

    /** Whether the app may post notifications. */
    public static boolean isEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** The system page of this app's notification settings. */
    public static Intent createNotificationSettingsIntent(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(android.net.Uri.fromParts("package", context.getPackageName(), null));
        }
        return intent;
    }

    static void createChannel(Context context, String id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null && nm.getNotificationChannel(id) == null) {
                nm.createNotificationChannel(new NotificationChannel(id, context.getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_LOW));
            }
        }
    }

    static int smallIcon(Context context) {
        int icon = context.getApplicationInfo().icon;
        return icon != 0 ? icon : android.R.drawable.stat_notify_sync;
    }

    /**
     * Puts the recording service in the foreground with a notification that opens contentIntent;
     * its action toggles recording through the service's action 2.
     */
    public static void showRecordingNotification(Service service, boolean isRecording, Intent contentIntent) {
        createChannel(service, CHANNEL_RECORDER);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent open = PendingIntent.getActivity(service, 0, contentIntent, flags);
        Intent toggle = new Intent(service, service.getClass()).putExtra("action_key", 2);
        PendingIntent toggleIntent = PendingIntent.getService(service, 2, toggle, flags);
        Notification notification = new NotificationCompat.Builder(service, CHANNEL_RECORDER)
                .setSmallIcon(smallIcon(service))
                .setContentTitle(service.getString(R.string.task_recording))
                .setContentText(service.getString(R.string.task_string_record))
                .setContentIntent(open)
                .setOngoing(isRecording)
                .setOnlyAlertOnce(true)
                .addAction(0, isRecording ? "Pause" : "Resume", toggleIntent)
                .build();
        service.startForeground(ID_RECORDER, notification);
    }

    /**
     * The edit-task notification: index of total while running (ongoing), or the finished state
     * (complete says whether it succeeded).
     */
    public Notification buildTaskNotification(Context ctx, PendingIntent contentIntent, boolean start,
            boolean complete, int index, int total, boolean ongoing) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL_EDIT)
                .setSmallIcon(smallIcon(ctx))
                .setContentTitle(ctx.getString(R.string.app_edit_notification_title))
                .setContentIntent(contentIntent)
                .setOnlyAlertOnce(!start)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing);
        if (total > 0) {
            builder.setContentText(Math.min(index + (ongoing ? 1 : 0), total) + "/" + total);
        }
        if (ongoing) {
            builder.setProgress(Math.max(total, 1), Math.max(0, Math.min(index, total)), total <= 0);
        }
        ((SparseLongArray) lastShowTimeMap).put(ID_EDIT, SystemClock.elapsedRealtime());
        return builder.build();
    }

    /** A plain notification under the edit channel (tag "channel_edit", id 2). */
    public void showEditNotification(String title, String text) {
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_EDIT)
                .setSmallIcon(smallIcon(context))
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .build();
        ((SparseLongArray) lastShowTimeMap).put(ID_EDIT, SystemClock.elapsedRealtime());
        ((NotificationManager) manager).notify(CHANNEL_EDIT, ID_EDIT, notification);
    }

    /** Indicator role: the width of its drawable (0 without one). */
    public int getDrawableWidth() {
        Drawable drawable = (Drawable) secondary;
        return drawable == null ? 0 : drawable.getIntrinsicWidth();
    }

    /** Indicator role: moves the bounds to left/top, keeping the drawable's size. */
    public void setBounds(int left, int top) {
        Rect bounds = (Rect) primary;
        Drawable drawable = (Drawable) secondary;
        int width = drawable == null ? bounds.width() : drawable.getIntrinsicWidth();
        int height = drawable == null ? bounds.height() : drawable.getIntrinsicHeight();
        bounds.set(left, top, left + width, top + height);
        if (drawable != null) {
            drawable.setBounds(bounds);
        }
    }

    /** Indicator role: the same as setBounds. */
    public void moveTo(int left, int top) {
        setBounds(left, top);
    }

    /** SDK init callback: every adapter has been initialized. */
    public void resetAll() {
        Log.d("mads", "all adapters initialized");
        loaded.set(true);
        loading.set(false);
        runPrimary();
    }

    /** SDK init callback: initialization ended without every adapter ready. */
    public void resetState(String message) {
        Log.w("mads", "adapters initialization incomplete: " + message);
        loading.set(false);
        runPrimary();
    }

    private void runPrimary() {
        if (primary instanceof Runnable) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post((Runnable) primary);
        }
    }
}
