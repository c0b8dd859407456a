/*
 * Mutable bean with a getter and a setter per field: device id, owner id and email, whether the
 * device has an owner, and whether claiming protection is active.
 */
package ch.evvarix.cloud.server.deviceapi.v2.to;

/**
 * What the device API tells about one device and its owner.
 */
public class DeviceInfoV2 {

    private String deviceId;
    /**
     * Owner id and email are independent strings; nothing here keeps them consistent with
     * hasOwner.
     */
    private String ownerId;
    private String ownerEmail;
    /**
     * This flag's getter is getHasOwner, unlike the is-prefixed isClaimingProtectionActive, and
     * both flags default to false when not set.
     */
    private boolean hasOwner;
    private boolean claimingProtectionActive;

    public DeviceInfoV2() { /* for deserialization */ }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerEmail() {
        return ownerEmail;
    }

    public void setOwnerEmail(String ownerEmail) {
        this.ownerEmail = ownerEmail;
    }

    public boolean getHasOwner() {
        return hasOwner;
    }

    public void setHasOwner(boolean hasOwner) {
        this.hasOwner = hasOwner;
    }

    public boolean isClaimingProtectionActive() {
        return claimingProtectionActive;
    }

    public void setClaimingProtectionActive(boolean claimingProtectionActive) {
        this.claimingProtectionActive = claimingProtectionActive;
    }
}
