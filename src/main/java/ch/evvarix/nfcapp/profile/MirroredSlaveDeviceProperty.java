/*
 * Pairs a slave profile's cloud id with a device property and gives the pair value equality over
 * both fields. Neither field has a setter, so an instance keeps the values it was built with.
 * Either field may be null, and equals, hashCode and toString all handle that.
 */
package ch.evvarix.nfcapp.profile;

import kotlin.jvm.internal.Intrinsics;

public final class MirroredSlaveDeviceProperty {
    private String slaveProfileCloudId;
    private DeviceProperty brokeredProperty;

    public MirroredSlaveDeviceProperty(String slaveProfileCloudId, DeviceProperty brokeredProperty) {
        this.slaveProfileCloudId = slaveProfileCloudId;
        this.brokeredProperty = brokeredProperty;
    }

    public String getSlaveProfileCloudId() {
        return this.slaveProfileCloudId;
    }

    public DeviceProperty getBrokeredProperty() {
        return this.brokeredProperty;
    }

    /**
     * Two instances are equal when both fields match under null-safe equality. Comparing an
     * instance with itself skips the field checks.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof MirroredSlaveDeviceProperty)) {
                return false;
            } else if (!Intrinsics.areEqual(this.slaveProfileCloudId, ((MirroredSlaveDeviceProperty) other).slaveProfileCloudId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.brokeredProperty, ((MirroredSlaveDeviceProperty) other).brokeredProperty)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Combines the hashes as cloudIdHash*31 + propertyHash, with null counting as 0, so instances
     * that are equal get the same hash. For example, both fields null gives 0.
     */
    public int hashCode() {
        String cloudId = this.slaveProfileCloudId;
        int result = (cloudId != null ? cloudId.hashCode() : 0) * 31;
        DeviceProperty property = this.brokeredProperty;
        return result + (property != null ? property.hashCode() : 0);
    }

    public String toString() {
        return "MirroredSlaveDeviceProperty(slaveProfileCloudId=" + this.slaveProfileCloudId + ", brokeredProperty=" + this.brokeredProperty + ")";
    }
}
