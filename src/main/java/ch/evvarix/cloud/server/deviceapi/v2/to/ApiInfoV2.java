package ch.evvarix.cloud.server.deviceapi.v2.to;

/**
 * Device API version information (not read by the app).
 */
public class ApiInfoV2 {

    private String version;

    public ApiInfoV2() { /* for deserialization */ }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
