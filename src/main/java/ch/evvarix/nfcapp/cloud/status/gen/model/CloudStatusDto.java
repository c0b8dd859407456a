package ch.evvarix.nfcapp.cloud.status.gen.model;

/**
 * Answer of the status API: the state of the cloud and a page telling more about it.
 */
public class CloudStatusDto {

    public enum StatusEnum {
        UP,
        UPCOMING_MAINTENANCE,
        CURRENT_MAINTENANCE,
        INCIDENT
    }

    private StatusEnum status;

    private String url;

    public StatusEnum getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }
}
