package workers;

import java.util.ArrayList;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskWithTracks;

/** Keeps the server tasks a notification is shown for; a removed task is no longer announced. */
public final class TaskNotifier
{
    public final ArrayList<Long> taskIds = new ArrayList<>();

    public void addTask(TaskWithTracks task)
    {
        if (!taskIds.contains(task.task.id)) taskIds.add(task.task.id);
    }

    public void removeTask(TaskWithTracks task)
    {
        taskIds.remove(Long.valueOf(task.task.id));
    }
}
