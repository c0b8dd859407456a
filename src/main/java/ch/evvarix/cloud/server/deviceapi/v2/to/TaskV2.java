package ch.evvarix.cloud.server.deviceapi.v2.to;

/**
 * A device task (not read by the app).
 */
public class TaskV2 {

    private String taskId;
    private String type;

    public TaskV2() { /* for deserialization */ }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
