/*
 * Builds the shared TaskServices once, at class initialization, so TaskResultStore.repository must
 * be set by then. The queue and uploader are taken from that repository, while both notifiers, the
 * remote tasks and the download queue are new objects.
 */
package manager;

import tasks.TaskResultStore;
import services.TaskServices;
import workers.DownloadQueue;
import workers.RemoteTasks;
import workers.TaskNotifier;

/** The one set of server-path task services, built over the task repository. */
public final class TaskServicesHolder
{
    public static final TaskServices services = create();

    private TaskServicesHolder()
    {
    }

    private static TaskServices create()
    {
        TaskServices s = new TaskServices();
        s.queue = TaskResultStore.repository.activeQueue;
        s.splitNotifier = new TaskNotifier();
        s.resultNotifier = new TaskNotifier();
        s.uploader = TaskResultStore.repository.queryDao;
        s.remoteTasks = new RemoteTasks();
        s.downloads = new DownloadQueue();
        return s;
    }
}
