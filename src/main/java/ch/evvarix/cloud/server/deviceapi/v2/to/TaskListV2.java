/*
 * Holds a list of task ids and a separate count of executable tasks, each set and read through
 * plain accessors.
 */
package ch.evvarix.cloud.server.deviceapi.v2.to;

import java.util.List;

/**
 * Pending tasks of a device (not read by the app).
 */
public class TaskListV2 {

    /**
     * Null until set; nothing checks totalExecutableTasks against its size.
     */
    private List<String> taskIds;
    private int totalExecutableTasks;

    public TaskListV2() { /* for deserialization */ }

    public List<String> getTaskIds() {
        return taskIds;
    }

    public void setTaskIds(List<String> taskIds) {
        this.taskIds = taskIds;
    }

    public int getTotalExecutableTasks() {
        return totalExecutableTasks;
    }

    public void setTotalExecutableTasks(int totalExecutableTasks) {
        this.totalExecutableTasks = totalExecutableTasks;
    }
}
