/*
 * Stands in for UiThreadStatistics with no data: all four getters return null, so callers get null
 * rather than an empty list or zero.
 */
package app.task;

import java.util.List;

public final class EmptyUiThreadStatistics implements UiThreadStatistics {

    @Override
    public List getSlowTaskList() {
        return null;
    }

    @Override
    public List getTaskList() {
        return null;
    }

    @Override
    public Long getTotalTimeInUiThreadMillis() {
        return null;
    }

    @Override
    public Long getMaxTimePerTaskInUiThreadMillis() {
        return null;
    }
}
