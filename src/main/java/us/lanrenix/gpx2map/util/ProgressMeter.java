package us.lanrenix.gpx2map.util;

/**
 * A progress meter interface.
 *
 */
public interface ProgressMeter {

    /**
     * Sets the current task name. Should be called once prior to first
     * call to {@link #setCount(int)}.
     *
     * @param taskName the task name.
     */
    void setTaskName(String taskName);

    /**
     * Resets the progress meter to clear the current subtask.
     */
    void reset();

    /**
     * Sets the total count taking place as part of the top-level
     * task. Should be called for each new subtask.
     *
     * @param count the count of items involved in the current task.
     */
    void setCount(int count);

    /**
     * Updates the progress of the top-level progress meter.
     *
     * @param count the current count of the task.
     */
    void updateProgress(int count);
}
