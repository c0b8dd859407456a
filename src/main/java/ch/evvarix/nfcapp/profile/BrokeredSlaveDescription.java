/*
 * Immutable value holder that pairs a slave type with the property carrying the mirrored slave
 * serial and with the list of mirrored slave properties. The constructor rejects null for all
 * three arguments. equals, hashCode and toString all use the same three fields in the same order,
 * so two descriptions are equal exactly when all three fields are equal.
 */
package ch.evvarix.nfcapp.profile;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class BrokeredSlaveDescription {
    private final List<MirroredSlaveDeviceProperty> mirroredSlaveDeviceProperties;
    private final DeviceProperty mirroredSlaveSerial;
    /**
     * Set only by the constructor; there is no setter, so the type stays fixed for the object's
     * lifetime.
     */
    private BrokeredSlaveDescriptionFactoryImpl.SlaveType slaveType;
    public BrokeredSlaveDescription(BrokeredSlaveDescriptionFactoryImpl.SlaveType slaveType, DeviceProperty slaveSerial, List<MirroredSlaveDeviceProperty> mirroredSlaveProperties) {
        Intrinsics.checkNotNullParameter(slaveType, "slaveType");
        Intrinsics.checkNotNullParameter(slaveSerial, "mirroredSlaveSerial");
        Intrinsics.checkNotNullParameter(mirroredSlaveProperties, "mirroredSlaveDeviceProperties");
        this.slaveType = slaveType;
        this.mirroredSlaveSerial = slaveSerial;
        // The list is stored as passed in, so later changes the caller makes to that list show
        // through the getter and alter equals and hashCode.
        this.mirroredSlaveDeviceProperties = mirroredSlaveProperties;
    }

    public List<MirroredSlaveDeviceProperty> getMirroredSlaveDeviceProperties() {
        return this.mirroredSlaveDeviceProperties;
    }

    public DeviceProperty getMirroredSlaveSerial() {
        return this.mirroredSlaveSerial;
    }

    public BrokeredSlaveDescriptionFactoryImpl.SlaveType getSlaveType() {
        return this.slaveType;
    }

    public boolean equals(Object object) {
        if (this != object) {
            if (object instanceof BrokeredSlaveDescription) {
                BrokeredSlaveDescription brokeredSlaveDescription = (BrokeredSlaveDescription) object;
                // The fields are compared in declaration order and the check stops at the first
                // difference; null or any other class is never equal.
                if (Intrinsics.areEqual(this.slaveType, brokeredSlaveDescription.slaveType) && Intrinsics.areEqual(this.mirroredSlaveSerial, brokeredSlaveDescription.mirroredSlaveSerial) && Intrinsics.areEqual(this.mirroredSlaveDeviceProperties, brokeredSlaveDescription.mirroredSlaveDeviceProperties)) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        BrokeredSlaveDescriptionFactoryImpl.SlaveType slaveType = this.slaveType;
        // Combines the fields as 31*(31*h(type) + h(serial)) + h(list), where a null field would
        // contribute 0.
        int i = (slaveType != null ? slaveType.hashCode() : 0) * 31;
        DeviceProperty deviceProperty = this.mirroredSlaveSerial;
        int i2 = (i + (deviceProperty != null ? deviceProperty.hashCode() : 0)) * 31;
        List<MirroredSlaveDeviceProperty> list = this.mirroredSlaveDeviceProperties;
        return i2 + (list != null ? list.hashCode() : 0);
    }

    public String toString() {
        return "BrokeredSlaveDescription(slaveType=" + this.slaveType + ", mirroredSlaveSerial=" + this.mirroredSlaveSerial + ", mirroredSlaveDeviceProperties=" + this.mirroredSlaveDeviceProperties + ')';
    }
}
