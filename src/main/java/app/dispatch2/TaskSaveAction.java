package app.dispatch2;

import java.util.List;

import t4.s_2;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SplitterTask;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskWithTracks;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.task.splitter.sql.TaskDatabase_Impl;

public final class TaskSaveAction implements J4.b_2 {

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
        w1.a_2 database = (w1.a_2) arg;
        SplitterTaskManager manager = this.owner;
        manager.getClass();
        switch (kind) {
            case 0: {
                TaskWithTracks taskWithTracks = this.taskWithTracks;
                SplitterTask task = taskWithTracks.task;
                // Mode 2 returns an Integer; getClass() throws if it is null.
                TaskInsertAction action = new TaskInsertAction(manager, task, 2);
                TaskDatabase_Impl taskDb = (TaskDatabase_Impl) manager.primaryView;
                Integer taskId = (Integer) v1.b_2.b(taskDb, false, true, action);
                taskId.getClass();
                // Tracks go through TrackWriteAction kind 1, the uploadManager adapter, not the
                // insert path.
                if (!taskWithTracks.tracks.isEmpty()) {
                    List<TaskTrack> tracks = taskWithTracks.tracks;
                    TrackWriteAction trackAction = new TrackWriteAction(manager, tracks, 1);
                    v1.b_2.b(taskDb, false, true, trackAction);
                }
                return s_2.a;
            }
            default: {
                TaskWithTracks taskWithTracks = this.taskWithTracks;
                long taskId = taskWithTracks.task.id;
                TaskTrackQuery query = new TaskTrackQuery(taskId);
                TaskDatabase_Impl taskDb = (TaskDatabase_Impl) manager.primaryView;
                // Existing tracks for this task id mean it is already stored, so nothing is
                // written.
                List existing = (List) v1.b_2.b(taskDb, true, true, query);
                // A null result is treated like an empty list.
                if (existing == null || existing.isEmpty()) {
                    // The task is saved before its tracks are inserted.
                    manager.saveTask(taskWithTracks.task);
                    if (!taskWithTracks.tracks.isEmpty()) {
                        List<TaskTrack> tracks = taskWithTracks.tracks;
                        TrackWriteAction trackAction = new TrackWriteAction(manager, tracks, 0);
                        v1.b_2.b(taskDb, false, true, trackAction);
                    }
                }
                return s_2.a;
            }
        }
    }
}
