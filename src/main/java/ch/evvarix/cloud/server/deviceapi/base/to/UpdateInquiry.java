/*
 * Mutable bean that pairs a device id with a map of strings for its software module versions, with
 * a getter and a setter each.
 */
package ch.evvarix.cloud.server.deviceapi.base.to;

import java.util.Map;

/**
 * Software update inquiry of a device (not sent by the app).
 */
public class UpdateInquiry {

    private String deviceId;
    /**
     * The map is stored and returned as the same object, and it stays null until it is set.
     */
    private Map<String, String> softwareModuleVersions;

    public UpdateInquiry() { /* for deserialization */ }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Map<String, String> getSoftwareModuleVersions() {
        return softwareModuleVersions;
    }

    public void setSoftwareModuleVersions(Map<String, String> softwareModuleVersions) {
        this.softwareModuleVersions = softwareModuleVersions;
    }
}
