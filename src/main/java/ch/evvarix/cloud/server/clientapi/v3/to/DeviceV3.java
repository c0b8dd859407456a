/*
 * A mutable record of one device. It covers identification, production data, references to its
 * data profile, software and owner, running software modules, two flags, health, address and its
 * latest DeviceStateV3. Every field goes through plain setters and getters with no checks. Any
 * field may be null, including the two Boolean flags.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.Date;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class DeviceV3 {

    private String id;
    private String displayName;
    private String serialNumber;
    private String deviceType;
    /**
     * Links to other resources use DisplayableResourceRefV3 rather than plain id strings.
     */
    private DisplayableResourceRefV3 dataprofile;
    private Date productionDate;
    private String productionId;
    private String materialNumber;
    private DisplayableResourceRefV3 software;
    private String projectName;
    private String purpose;
    /**
     * This String-to-String map is not created by default, so the getter returns null until a map
     * is set.
     */
    private Map<String, String> runningSoftwareModules;
    private DisplayableResourceRefV3 owner;
    /**
     * Kept boxed so that an unset flag reads as null rather than false.
     */
    private Boolean claimingProtectionActive;
    private Boolean remoteControlEnabled;
    private String masterDeviceId;
    private Health health;
    private String addressCountry;
    private String addressCity;
    private DeviceStateV3 state;

    // <editor-fold desc="getters">

    public String getAddressCity() {
        return addressCity;
    }

    public String getAddressCountry() {
        return addressCountry;
    }

    public DisplayableResourceRefV3 getDataprofile() {
        return dataprofile;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Health getHealth() {
        return health;
    }

    public String getId() {
        return id;
    }

    public String getMasterDeviceId() {
        return masterDeviceId;
    }

    public String getMaterialNumber() {
        return materialNumber;
    }

    public DisplayableResourceRefV3 getOwner() {
        return owner;
    }

    public Date getProductionDate() {
        return productionDate;
    }

    public String getProductionId() {
        return productionId;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getPurpose() {
        return purpose;
    }

    public Map<String, String> getRunningSoftwareModules() {
        return runningSoftwareModules;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public DisplayableResourceRefV3 getSoftware() {
        return software;
    }

    public DeviceStateV3 getState() {
        return state;
    }

    /**
     * Returns the boxed value. Unboxing it in a condition throws NullPointerException when the
     * flag was never set.
     */
    public Boolean isClaimingProtectionActive() {
        return claimingProtectionActive;
    }

    public Boolean isRemoteControlEnabled() {
        return remoteControlEnabled;
    }

    // </editor-fold>

    // <editor-fold desc="setters">

    public void setAddressCity(String addressCity) {
        this.addressCity = addressCity;
    }

    public void setAddressCountry(String addressCountry) {
        this.addressCountry = addressCountry;
    }

    public void setClaimingProtectionActive(Boolean claimingProtectionActive) {
        this.claimingProtectionActive = claimingProtectionActive;
    }

    public void setDataprofile(final DisplayableResourceRefV3 dataprofile) {
        this.dataprofile = dataprofile;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setHealth(Health health) {
        this.health = health;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMasterDeviceId(String masterDeviceId) {
        this.masterDeviceId = masterDeviceId;
    }

    public void setMaterialNumber(String materialNumber) {
        this.materialNumber = materialNumber;
    }

    public void setOwner(DisplayableResourceRefV3 owner) {
        this.owner = owner;
    }

    public void setProductionDate(Date productionDate) {
        this.productionDate = productionDate;
    }

    public void setProductionId(String productionId) {
        this.productionId = productionId;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    /**
     * Takes a primitive and autoboxes it. Unlike setClaimingProtectionActive, it can never reset
     * the flag to null.
     */
    public void setRemoteControlEnabled(boolean remoteControlEnabled) { // NOSONAR
        this.remoteControlEnabled = remoteControlEnabled;
    }

    /**
     * Stores the caller's map reference, so later changes by the caller are visible through the
     * getter.
     */
    public void setRunningSoftwareModules(Map<String, String> runningSoftwareModules) { // NOSONAR
        this.runningSoftwareModules = runningSoftwareModules;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSoftware(final DisplayableResourceRefV3 software) {
        this.software = software;
    }

    /**
     * Holds the given state object as is, and passing null clears it.
     */
    public void setState(final DeviceStateV3 state) {
        this.state = state;
    }

    // </editor-fold>

    public enum HealthState { OK, WARNING, ERROR, UNKNOWN }

    /**
     * A health summary made of a HealthState, last-seen time, number of online days and a
     * description. Each part is nullable and set on its own.
     */
    public static class Health {

        private HealthState state;
        private Date lastSeen;
        /**
         * Boxed, so null means no value was given, which differs from zero.
         */
        private Integer onlineDays;
        private String description;

        // <editor-fold desc="getters">

        public String getDescription() {
            return description;
        }

        public Date getLastSeen() {
            return lastSeen;
        }

        public Integer getOnlineDays() {
            return onlineDays;
        }

        public HealthState getState() {
            return state;
        }

        // </editor-fold>

        // <editor-fold desc="setters">

        public void setDescription(String description) {
            this.description = description;
        }

        public void setLastSeen(Date lastSeen) {
            this.lastSeen = lastSeen;
        }

        public void setOnlineDays(Integer onlineDays) {
            this.onlineDays = onlineDays;
        }

        /**
         * Accepts any of the four HealthState values, or null.
         */
        public void setState(HealthState state) {
            this.state = state;
        }

        // </editor-fold>

    }

}
