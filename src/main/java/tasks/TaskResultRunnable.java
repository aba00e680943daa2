package tasks;

import java.util.ArrayList;

import app.splitter.TaskRepository;
import app.task2.SplitSession;
import app.task2.TaskHolder;
import app.task2.TaskRunnable;
import util.TimeFormat;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SplitterTask;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskWithTracks;

/**
 * Work on a stored task, run off the main thread. Kind 0 retries a failed split: the task's source
 * is split again with its stem type, through the same session as a batch from the stem screen.
 */
public final class TaskResultRunnable implements Runnable {
    public final TaskRepository repository;
    public final TaskWithTracks item;
    public final int kind;

    public TaskResultRunnable(TaskRepository repository, TaskWithTracks item, int kind) {
        this.repository = repository;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 0) {
            return;
        }
        final SplitterTask task = item.task;
        if (task == null || task.source == null) {
            return;
        }
        final SourceItem source = new SourceItem();
        source.setPath(task.source);
        source.setDuration(task.duration);
        // The session lives on the main thread, like the stem screen that normally starts it.
        TimeFormat.mainHandler().post(() -> {
            ArrayList items = new ArrayList(1);
            items.add(source);
            SplitSession session = TaskHolder.instance;
            session.startForList(items, ".aac", 1);
            session.index = 1;
            session.runWhenStorageFree(new TaskRunnable(session, items, task.stemType, 0));
        });
    }
}
