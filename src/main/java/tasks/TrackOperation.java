/*
 * A Function1 that carries one TaskTrack and, when invoked with an open SupportSQLiteDatabase,
 * deletes that track's row; kind and repository are only stored as given.
 */
package tasks;

import androidx.sqlite.db.SupportSQLiteDatabase;

import kotlin.jvm.functions.Function1;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack;

/** Kind 1: deletes one stem track row from the task database. */
public final class TrackOperation implements Function1<SupportSQLiteDatabase, Object>
{
    public final int kind;
    public final Object repository;
    public final TaskTrack track;

    public TrackOperation(int kind, Object repository, TaskTrack track)
    {
        this.kind = kind;
        this.repository = repository;
        this.track = track;
    }

    @Override
    public Object invoke(SupportSQLiteDatabase db)
    {
        // The id is bound as an argument, not spliced into the SQL text, and null is returned
        // because a delete yields no value.
        db.execSQL("DELETE FROM `TaskTrack` WHERE `id` = ?", new Object[]{track.id});
        return null;
    }
}
