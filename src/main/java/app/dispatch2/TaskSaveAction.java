/*
 * Saves a TaskWithTracks inside a database callback, with kind choosing one of two flows that both
 * return Unit. Kind 0 runs TaskInsertAction in mode 2, then passes the tracks to TrackWriteAction
 * mode 1, which hands them to the upload manager's handleAll. Any other kind first looks up stored
 * tracks for the task's id through TaskTrackQuery, and only when none are found saves the task
 * through the manager and inserts the tracks with TrackWriteAction mode 0. Each step goes through
 * DatabaseUtil.execute on the manager's primaryView.
 */
package app.dispatch2;

import java.util.List;

import db.SqliteDatabase;
import kotlin.Unit;
import util.DatabaseUtil;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SplitterTask;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskWithTracks;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.task.splitter.sql.TaskDatabase_Impl;

public final class TaskSaveAction implements kotlin.jvm.functions.Function1 {

    public final int kind;
    public final SplitterTaskManager owner;
    public final TaskWithTracks taskWithTracks;

    public TaskSaveAction(SplitterTaskManager manager, TaskWithTracks taskWithTracks, int kind) {
        this.kind = kind;
        this.owner = manager;
        this.taskWithTracks = taskWithTracks;
    }

    @Override
    public final Object invoke(Object arg) {
        int kind = this.kind;
        SqliteDatabase database = (SqliteDatabase) arg;
        SplitterTaskManager manager = this.owner;
        // getClass throws NullPointerException for a null owner before any statement runs.
        manager.getClass();
        switch (kind) {
            case 0: {
                TaskWithTracks taskWithTracks = this.taskWithTracks;
                SplitterTask task = taskWithTracks.task;
                TaskInsertAction action = new TaskInsertAction(manager, task, 2);
                TaskDatabase_Impl taskDb = (TaskDatabase_Impl) manager.primaryView;
                Integer taskId = (Integer) DatabaseUtil.execute(taskDb, false, true, action);
                // A null result from the insert throws here, so the tracks are never written after
                // a failed task step.
                taskId.getClass();
                // An empty track list skips the second execute call entirely.
                if (!taskWithTracks.tracks.isEmpty()) {
                    List<TaskTrack> tracks = taskWithTracks.tracks;
                    TrackWriteAction trackAction = new TrackWriteAction(manager, tracks, 1);
                    DatabaseUtil.execute(taskDb, false, true, trackAction);
                }
                return Unit.INSTANCE;
            }
            default: {
                TaskWithTracks taskWithTracks = this.taskWithTracks;
                long taskId = taskWithTracks.task.id;
                TaskTrackQuery query = new TaskTrackQuery(taskId);
                TaskDatabase_Impl taskDb = (TaskDatabase_Impl) manager.primaryView;
                // TaskTrackQuery returns an empty list when no rows match. Only that case, or
                // null, leads to any write; if a track already exists, the call does nothing.
                List existing = (List) DatabaseUtil.execute(taskDb, true, true, query);
                if (existing == null || existing.isEmpty()) {
                    manager.saveTask(taskWithTracks.task);
                    if (!taskWithTracks.tracks.isEmpty()) {
                        List<TaskTrack> tracks = taskWithTracks.tracks;
                        TrackWriteAction trackAction = new TrackWriteAction(manager, tracks, 0);
                        DatabaseUtil.execute(taskDb, false, true, trackAction);
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
