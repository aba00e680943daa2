package services;

/**
 * The parts of the server split path that hold a task: its request queue, the two progress
 * notifiers, the uploader, the result poller's task list and the stem downloads.
 */
public final class TaskServices
{
    public Object queue;
    public Object splitNotifier;
    public Object resultNotifier;
    public Object uploader;
    public Object remoteTasks;
    public Object downloads;
}
