/*
 * Builds a TaskListV2 fluently, starting from an empty task id list and setting the executable
 * count only when setTotalExecutable is called.
 */
package ch.evvarix.cloud.server.deviceapi.v2.builder;

import ch.evvarix.cloud.server.deviceapi.v2.to.TaskListV2;

import java.util.ArrayList;
import java.util.List;

public class TaskListV2Builder extends AbstractBuilder<TaskListV2> {

    public TaskListV2Builder() {
        super(new TaskListV2());
        modify(v -> v.setTaskIds(new ArrayList<>()));
    }

    public static TaskListV2Builder newTaskList() {
        return new TaskListV2Builder();
    }

    /**
     * Replaces the starting empty list outright rather than adding to it.
     */
    public TaskListV2Builder setTaskIds(List<String> taskIds) {
        modify(v -> v.setTaskIds(taskIds));
        return this;
    }

    public TaskListV2Builder setTotalExecutable(int totalExecutable) {
        modify(v -> v.setTotalExecutableTasks(totalExecutable));
        return this;
    }

}
