/*
 * Writes one download task to the dtt table, or removes it, chosen by kind. Kind 0 inserts a new
 * row, kind 1 updates the row whose tid matches the task id, and any other kind hands the task to
 * TaskDao.delete. Inserts and updates run in one transaction under the TaskDao.class lock, the
 * same lock CacheLoadRunnable holds while reading the table, so a load there waits until the
 * transaction has ended. Both writers skip tasks with a negative id.
 */
package app.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;

import download.store.DownloadDbHelper;
import download.store.TaskDao;
import app.model.DownloadTask;

public final class EntryWriteRunnable implements Runnable {

    public final DownloadManager owner;
    public final DownloadTask entry;
    public final int kind;

    public EntryWriteRunnable(DownloadManager manager, DownloadTask downloadTask, int kind) {
        this.kind = kind;
        this.owner = manager;
        this.entry = downloadTask;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                DownloadManager downloadManager = this.owner;
                DownloadTask downloadTask = this.entry;
                TaskDao taskDao = downloadManager.listener;

                int id = downloadTask.id;
                // Negative ids are never written, and the method returns before the context lookup
                // and the thread check.
                if (id < 0) {
                    return;
                }

                // The task is wrapped in a list so the loop below can write several tasks in one
                // transaction; with a single entry, the isEmpty check always passes.
                ArrayList<DownloadTask> arrayList = new ArrayList<>();
                arrayList.add(downloadTask);

                Context context = (Context) taskDao.contextRef.get();
                if (context != null) {
                    TaskDao.assertNotMainThread();
                    if (!arrayList.isEmpty()) {
                        synchronized (TaskDao.class) {
                            DownloadDbHelper downloadDbHelper = DownloadDbHelper.getInstance(context);
                            SQLiteDatabase database = downloadDbHelper.getWritableDatabase();
                            database.beginTransaction();
                            // One values object is reused for every row and cleared after each
                            // insert, so no column carries over from one task to the next.
                            ContentValues contentValues = new ContentValues(5);

                            for (DownloadTask task : arrayList) {
                                contentValues.put("tid", task.id);
                                contentValues.put("name", task.name);
                                contentValues.put("currentSize", task.currentSize);
                                contentValues.put("totalSize", task.totalSize);
                                contentValues.put("duration", task.duration);
                                contentValues.put("state", task.state);
                                contentValues.put("freeState", task.freeState);
                                contentValues.put("path", task.path);
                                // A failed insert returns -1 rather than throwing, so it stops
                                // neither the loop nor the commit.
                                database.insert("dtt", null, contentValues);
                                contentValues.clear();
                            }

                            // Marking the transaction successful before endTransaction is what
                            // commits the rows; without it, endTransaction rolls them back.
                            database.setTransactionSuccessful();
                            database.endTransaction();
                            database.close();
                        }
                    }
                }
                return;
            }
            case 1: {
                DownloadManager downloadManager = this.owner;
                DownloadTask task = this.entry;
                TaskDao listener = downloadManager.listener;

                int id = task.id;
                if (id < 0) {
                    return;
                }

                ArrayList list = new ArrayList();
                list.add(task);

                Context context = (Context) listener.contextRef.get();
                if (context != null) {
                    TaskDao.assertNotMainThread();

                    if (!list.isEmpty()) {
                        synchronized (TaskDao.class) {
                            DownloadDbHelper downloadDbHelper = DownloadDbHelper.getInstance(context);
                            SQLiteDatabase database = downloadDbHelper.getWritableDatabase();
                            database.beginTransaction();
                            ContentValues values = new ContentValues(4);

                            // values.clear runs as the loop's update step, after each row's
                            // update.
                            for (Iterator it = list.iterator(); it.hasNext(); values.clear()) {
                                DownloadTask downloadTask = (DownloadTask) it.next();
                                // The tid is not put in values, so the update rewrites every other
                                // column but keeps the key, which is matched through the tid = ?
                                // argument.
                                int taskId = downloadTask.id;
                                values.put("name", downloadTask.name);
                                values.put("currentSize", downloadTask.currentSize);
                                values.put("totalSize", downloadTask.totalSize);
                                values.put("duration", downloadTask.duration);
                                values.put("state", downloadTask.state);
                                values.put("freeState", downloadTask.freeState);
                                values.put("path", downloadTask.path);
                                // The id is turned into a string because selection arguments are
                                // strings. A task with no row yet changes nothing, since update
                                // never inserts.
                                database.update("dtt", values, "tid = ?", new String[]{"" + taskId});
                            }

                            database.setTransactionSuccessful();
                            database.endTransaction();
                            database.close();
                        }
                    }
                }
                return;
            }
            default: {
                DownloadManager downloadManager = this.owner;
                TaskDao dao = downloadManager.listener;
                DownloadTask task = this.entry;
                // Deletion goes straight to TaskDao.delete, with no id check or thread check here.
                dao.delete(task);
                return;
            }
        }
    }
}
