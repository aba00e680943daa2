/*
 * With kind 1, run cancels the task in the services' queue, and only if that queue is a TaskQueue
 * when run executes; any other kind or queue type makes run do nothing.
 */
package manager;

import app.task3.TaskQueue;
import services.TaskServices;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskWithTracks;

/** Kind 1: a deleted task leaves the server request queue. */
public final class TaskServicesAction implements Runnable
{
    public final TaskServices services;
    public final TaskWithTracks task;
    public final int kind;

    public TaskServicesAction(TaskServices services, TaskWithTracks task, int kind)
    {
        this.services = services;
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void run()
    {
        if (kind == 1 && services.queue instanceof TaskQueue)
        {
            ((TaskQueue) services.queue).cancelTask(task);
        }
    }
}
