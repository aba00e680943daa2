/*
 * Runs one of two download-manager startup jobs, chosen by kind. Kind 0 reads every stored task
 * row from the dtt table through TaskDao's database helper, sorts the tasks into the manager's two
 * maps and then fires two notifications. Any other kind makes sure the manager's temp directory
 * exists. Kind 0 must run off the main thread, because TaskDao.assertNotMainThread is called
 * before the query.
 */
package app.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;

import util.TimeFormat;
import download.store.DownloadDbHelper;
import download.store.TaskDao;
import app.model.DownloadTask;

public final class CacheLoadRunnable implements Runnable {

    public final DownloadManager owner;
    public final int kind;

    public CacheLoadRunnable(DownloadManager manager, int kind) {
        this.kind = kind;
        this.owner = manager;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                DownloadManager downloadManager = this.owner;
                TaskDao dao = downloadManager.listener;

                ArrayList arrayList = new ArrayList();
                // If contextRef yields null, no rows are read, but the loop below sees an empty
                // list and both notifications still fire.
                Context context = (Context) dao.contextRef.get();
                if (context != null) {
                    TaskDao.assertNotMainThread();

                    // Locking on TaskDao.class makes this read wait for the inserts and updates in
                    // EntryWriteRunnable, which take the same lock.
                    synchronized (TaskDao.class) {
                        DownloadDbHelper downloadDbHelper = DownloadDbHelper.getInstance(context);
                        SQLiteDatabase database = downloadDbHelper.getReadableDatabase();
                        Cursor cursor = database.query("dtt", null, null, new String[0], null, null, null);

                        while (cursor.moveToNext()) {
                            arrayList.add(TaskDao.readTask(cursor));
                        }

                        cursor.close();
                        database.close();
                    }
                }

                // Tasks are sorted into the maps only after the cursor and database are closed and
                // the lock is released.
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    DownloadTask downloadTask = (DownloadTask) it.next();
                    int state = downloadTask.state;
                    int id = downloadTask.id;
                    // Tasks in state 4 are kept apart from the others.
                    if (state == 4) {
                        downloadManager.completedTasks.put(id, downloadTask);
                    } else {
                        downloadManager.tasksById.put(id, downloadTask);
                    }
                }
                // Both notifications run after every loaded task is in a map, so anything they
                // reach sees the full load.
                TimeFormat.notifyState(downloadManager, 6);
                TimeFormat.notifyStateChange(downloadManager, 4, null);
                return;
            }
            default: {
                DownloadManager downloadManager = this.owner;
                // The directory and any missing parents are created only when it is absent.
                if (!downloadManager.tempDir.exists()) {
                    downloadManager.tempDir.mkdirs();
                }
                return;
            }
        }
    }
}
