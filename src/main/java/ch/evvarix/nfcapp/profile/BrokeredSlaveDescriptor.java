/*
 * Immutable description of a brokered slave made of plain names: a profile name, a slave type, the
 * name of the property that mirrors the serial number, and a string-to-string map of mirrored and
 * brokered slave properties. The constructor rejects null for all four arguments. Equality and
 * hashing use all four fields, so descriptors with equal field values can be used interchangeably
 * as map keys or set members.
 */
package ch.evvarix.nfcapp.profile;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class BrokeredSlaveDescriptor {
    /**
     * The map is kept as passed in and not copied, so it shares state with the caller; changing it
     * afterwards changes this descriptor's equals and hashCode.
     */
    private Map<String, String> mirroredAndBrokeredSlaveDeviceProperties;
    private String profileName;
    private String serialNumberMirrorPropertyName;
    private BrokeredSlaveDescriptionFactoryImpl.SlaveType slaveType;

    public BrokeredSlaveDescriptor(String profileName, BrokeredSlaveDescriptionFactoryImpl.SlaveType slaveType, String serialNumberMirrorPropertyName, Map<String, String> mirroredAndBrokeredSlaveDeviceProperties) {
        Intrinsics.checkNotNullParameter(profileName, "profileName");
        Intrinsics.checkNotNullParameter(slaveType, "slaveType");
        Intrinsics.checkNotNullParameter(serialNumberMirrorPropertyName, "serialNumberMirrorPropertyName");
        Intrinsics.checkNotNullParameter(mirroredAndBrokeredSlaveDeviceProperties, "mirroredAndBrokeredSlaveDeviceProperties");
        this.profileName = profileName;
        this.slaveType = slaveType;
        this.serialNumberMirrorPropertyName = serialNumberMirrorPropertyName;
        this.mirroredAndBrokeredSlaveDeviceProperties = mirroredAndBrokeredSlaveDeviceProperties;
    }

    public Map<String, String> getMirroredAndBrokeredSlaveDeviceProperties() {
        return this.mirroredAndBrokeredSlaveDeviceProperties;
    }

    public String getProfileName() {
        return this.profileName;
    }

    public String getSerialNumberMirrorPropertyName() {
        return this.serialNumberMirrorPropertyName;
    }

    public BrokeredSlaveDescriptionFactoryImpl.SlaveType getSlaveType() {
        return this.slaveType;
    }

    public boolean equals(Object object) {
        if (this != object) {
            if (object instanceof BrokeredSlaveDescriptor) {
                BrokeredSlaveDescriptor brokeredSlaveDescriptor = (BrokeredSlaveDescriptor) object;
                // The fields are compared in declaration order and the check stops at the first
                // mismatch; a null argument or one of another class is never equal.
                if (Intrinsics.areEqual(this.profileName, brokeredSlaveDescriptor.profileName) && Intrinsics.areEqual(this.slaveType, brokeredSlaveDescriptor.slaveType) && Intrinsics.areEqual(this.serialNumberMirrorPropertyName, brokeredSlaveDescriptor.serialNumberMirrorPropertyName) && Intrinsics.areEqual(this.mirroredAndBrokeredSlaveDeviceProperties, brokeredSlaveDescriptor.mirroredAndBrokeredSlaveDeviceProperties)) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        String str = this.profileName;
        // Uses a 31-based fold over the four fields: ((h(profileName)*31 + h(slaveType))*31 +
        // h(mirrorName))*31 + h(map), and int overflow wraps silently.
        int i = (str != null ? str.hashCode() : 0) * 31;
        BrokeredSlaveDescriptionFactoryImpl.SlaveType slaveType = this.slaveType;
        int i2 = (i + (slaveType != null ? slaveType.hashCode() : 0)) * 31;
        String mirrorPropertyName = this.serialNumberMirrorPropertyName;
        int i3 = (i2 + (mirrorPropertyName != null ? mirrorPropertyName.hashCode() : 0)) * 31;
        Map<String, String> map = this.mirroredAndBrokeredSlaveDeviceProperties;
        return i3 + (map != null ? map.hashCode() : 0);
    }

    public String toString() {
        return "BrokeredSlaveDescriptor(profileName=" + this.profileName + ", slaveType=" + this.slaveType + ", serialNumberMirrorPropertyName=" + this.serialNumberMirrorPropertyName + ", mirroredAndBrokeredSlaveDeviceProperties=" + this.mirroredAndBrokeredSlaveDeviceProperties + ')';
    }
}
