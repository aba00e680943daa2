/*
 * Reads task lists for the UI thread and time totals in milliseconds, as boxed Long values that
 * may be null.
 */
package app.task;

import java.util.List;

public interface UiThreadStatistics {

    List getSlowTaskList();

    List getTaskList();

    Long getTotalTimeInUiThreadMillis();

    Long getMaxTimePerTaskInUiThreadMillis();
}
