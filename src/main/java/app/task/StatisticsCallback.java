/*
 * Callback that receives a UiThreadStatistics result through onSuccess.
 */
package app.task;

public interface StatisticsCallback {

    void onSuccess(UiThreadStatistics statistics);
}
