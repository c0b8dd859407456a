/*
 * Mutable bean with a getter and a setter per field for the answer to a device registration. It
 * holds the API endpoint and device id, the ownership and profile status, the push service
 * details, the server time and version, and an update endpoint.
 */
package ch.evvarix.cloud.server.deviceapi.base.to;

/**
 * Answer of the device registration API (not called by the app).
 */
public class DeviceRegistrationResponse {

    private String apiEndpoint;
    private String deviceId;
    /**
     * The getter is named isHasOwner, so accessor-based mappers see this property as hasOwner.
     */
    private boolean hasOwner;
    private String profileStatus;
    /**
     * Stays null when the answer carries no push service details.
     */
    private PushServiceInfo pushServiceInfo;
    /**
     * Being a primitive long, the server time reads 0 rather than null when it is absent; this
     * class fixes no unit for it.
     */
    private long serverTime;
    private String serverVersion;
    private String updateEndpoint;

    public DeviceRegistrationResponse() { /* for deserialization */ }

    public String getApiEndpoint() {
        return apiEndpoint;
    }

    public void setApiEndpoint(String apiEndpoint) {
        this.apiEndpoint = apiEndpoint;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isHasOwner() {
        return hasOwner;
    }

    public void setHasOwner(boolean hasOwner) {
        this.hasOwner = hasOwner;
    }

    public String getProfileStatus() {
        return profileStatus;
    }

    public void setProfileStatus(String profileStatus) {
        this.profileStatus = profileStatus;
    }

    public PushServiceInfo getPushServiceInfo() {
        return pushServiceInfo;
    }

    public void setPushServiceInfo(PushServiceInfo pushServiceInfo) {
        this.pushServiceInfo = pushServiceInfo;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public String getUpdateEndpoint() {
        return updateEndpoint;
    }

    public void setUpdateEndpoint(String updateEndpoint) {
        this.updateEndpoint = updateEndpoint;
    }
}
