/*
 * Deletes one split task and all its tracks, matched by the task's id, when run as a function on a
 * SupportSQLiteDatabase.
 */
package tasks;

import androidx.sqlite.db.SupportSQLiteDatabase;

import kotlin.jvm.functions.Function1;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskWithTracks;

/** Kind 0: deletes a split task and its tracks from the task database. */
public final class TaskOperation implements Function1<SupportSQLiteDatabase, Object>
{
    public final Object repository;
    public final TaskWithTracks task;
    public final int kind;

    public TaskOperation(Object repository, TaskWithTracks task, int kind)
    {
        this.repository = repository;
        this.task = task;
        this.kind = kind;
    }

    @Override
    public Object invoke(SupportSQLiteDatabase db)
    {
        // The tracks are deleted before their task, so no TaskTrack row is left pointing at a
        // SplitterTask id that is already gone.
        db.execSQL("DELETE FROM `TaskTrack` WHERE `taskId` = ?", new Object[]{task.task.id});
        db.execSQL("DELETE FROM `SplitterTask` WHERE `id` = ?", new Object[]{task.task.id});
        return null;
    }
}
