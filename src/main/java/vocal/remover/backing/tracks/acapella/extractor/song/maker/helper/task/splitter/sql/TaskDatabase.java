/*
 * Keeps a single Room database, stored as task.db, for the whole process and exposes
 * SplitterTaskManager as its access object for tasks.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.task.splitter.sql;

import app.core.MathUtils;

import app.dispatch2.SplitterTaskManager;

import android.content.Context;

import androidx.room.RoomDatabase;

public abstract class TaskDatabase extends RoomDatabase {
    public static volatile TaskDatabase instance;

    public static synchronized TaskDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (TaskDatabase.class) {
                // The second null check runs under the class lock, so two threads cannot both
                // build the database.
                if (instance == null) {
                    instance = (TaskDatabase) MathUtils.databaseBuilder(context, TaskDatabase.class, "task.db")
                        .build();
                }
            }
        }
        return instance;
    }

    public abstract SplitterTaskManager getTaskDao();
}
