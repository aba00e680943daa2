package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

import app.cache.CacheLoadRunnable;
import app.cache.DownloadManager;
import app.cache.EntryWriteRunnable;
import app.download2.AppExecutors;
import app.model.DownloadTask;
import app.model.MusicItem;
import download.store.TaskDao;
import onlinemusic.DownloadCallback;
import util.TimeFormat;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Stack;

/**
 * The state of the online music library while a host screen shows it: the server address, app id,
 * language and version sent with every request, the library's own screens (stack), and the host
 * screens registered for downloads and picks. Each list is known under the names its callers use.
 *
 * The server address is the code's host; the system property "app.api.host" points that host at
 * a replacement (NetworkClient.resolve), such as localserver.MusicLibraryServer.
 */
public final class ActivityStackManager {
    public static final String DEFAULT_BASE_URL = "https://api.service.example";

    public String baseUrl = DEFAULT_BASE_URL;
    public String appId = "";
    public Locale locale;
    public String vid = "";
    public Context context;

    // The library's own screens, newest on top.
    public final Stack<Activity> stack = new Stack<>();

    // Holders of the host screens (banner slots).
    public final ArrayList holders = new ArrayList();
    public final ArrayList activityHolders = holders;

    // Host screens asked before a download starts (onlinemusic.DownloadCallback).
    public final ArrayList downloadCallbacks = new ArrayList();
    public final ArrayList pickerListeners = downloadCallbacks;

    // Host screens that take a downloaded song (MusicDownloadTask); the last one is asked.
    public final ArrayList downloadTasks = new ArrayList();
    public final ArrayList musicTasks = downloadTasks;
    public final ArrayList downloadListeners = downloadTasks;

    /**
     * appId identifies the app to the library server; client is the Locale of the requests
     * (anything else: the context's locale). The download manager gets its folders and database
     * and loads the stored downloads.
     */
    public void init(Context context, Object appId, Object client) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.context = app;
        this.appId = appId == null ? "" : String.valueOf(appId);
        this.locale = client instanceof Locale ? (Locale) client : TimeFormat.getLocale(context);
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            this.vid = String.valueOf(info.versionCode);
        } catch (Exception e) {
            this.vid = "0";
        }
        DownloadManager manager = DownloadManager.INSTANCE;
        if (manager.listener == null) {
            TaskDao dao = new TaskDao();
            dao.contextRef = new SoftReference(app);
            manager.listener = dao;
        }
        if (manager.finalDir == null) {
            // As the audio source sets it up: the downloads folder, made on the main thread.
            manager.finalDir = new File(app.getFilesDir(), "/dm/");
            manager.tempDir = manager.finalDir;
            AppExecutors.mainThread.execute(new CacheLoadRunnable(manager, 1));
        }
        AppExecutors.INSTANCE.execute(new CacheLoadRunnable(manager, 0));
    }

    /**
     * Queues the song for download unless it is already queued or done, or the last registered
     * host screen (a DownloadCallback: storage and premium check) refuses.
     */
    public void download(MusicItem item) {
        if (item == null) {
            return;
        }
        if (!downloadCallbacks.isEmpty()) {
            Object last = downloadCallbacks.get(downloadCallbacks.size() - 1);
            if (last instanceof DownloadCallback && !((DownloadCallback) last).canStartDownload()) {
                return;
            }
        }
        DownloadManager manager = DownloadManager.INSTANCE;
        if (manager.tasksById.get(item.id) != null || manager.completedTasks.get(item.id) != null) {
            return;
        }
        DownloadTask task = new DownloadTask(item);
        manager.tasksById.put(item.id, task);
        if (manager.listener != null) {
            AppExecutors.INSTANCE.execute(new EntryWriteRunnable(manager, task, 0));
        }
        manager.schedule();
    }

    /** Closes the library's own screens (the host screen is going away). */
    public void reset() {
        while (!stack.isEmpty()) {
            Activity activity = stack.pop();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void stop() {
        reset();
    }
}
