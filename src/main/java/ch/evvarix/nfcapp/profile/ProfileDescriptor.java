/*
 * Value object summarising a device profile: name, source, description, header and data versions,
 * and subprofiles. It is built either from a DeviceProfile plus an optional UiProfile or from
 * explicit values. equals and hashCode cover the same six fields; the legacy flag is derived from
 * the versions and left out of both.
 */
package ch.evvarix.nfcapp.profile;

import ch.evvarix.nfcapp.model.ui.UiProfile;

import java.util.List;
import java.util.Objects;

public final class ProfileDescriptor {

    private final int dataVersion;
    private final String deviceDescription;
    private final int headerVersion;
    private final String deviceProfileName;
    private final DeviceProfile.DeviceProfileSource source;
    private final boolean legacy;

    private final List<DataProfileId> subprofiles;

    /**
     * A missing UiProfile or description becomes the empty string. Subprofiles are turned into a
     * list with Kotlin's toList, so list equality in equals depends on the set's iteration order.
     */
    public ProfileDescriptor(DeviceProfile deviceProfile, UiProfile uiProfile) {
        this(
                deviceProfile.getName(),
                deviceProfile.getSource(),
                uiProfile == null || uiProfile.getDeviceDescription() == null ? "" : uiProfile.getDeviceDescription(),
                deviceProfile.getHeaderVersion(),
                deviceProfile.getDataVersion(),
                kotlin.collections.CollectionsKt.toList(deviceProfile.getSubprofiles()));
    }

    public ProfileDescriptor(String deviceProfileName,
                             DeviceProfile.DeviceProfileSource source,
                             String deviceDescription,
                             int deviceHeaderVersion,
                             int deviceDataVersion,
                             List<DataProfileId> subprofiles) {
        this.deviceProfileName = deviceProfileName;
        this.source = source;
        this.deviceDescription = deviceDescription;
        this.headerVersion = deviceHeaderVersion;
        this.dataVersion = deviceDataVersion;
        this.subprofiles = subprofiles;
        // Legacy only when both versions are exactly 1, e.g. header 1 and data 2 gives false.
        this.legacy = deviceHeaderVersion == 1 && deviceDataVersion == 1;
    }

    public final int getDataVersion() {
        return dataVersion;
    }

    public final String getDeviceDescription() {
        return deviceDescription;
    }

    public final int getHeaderVersion() {
        return headerVersion;
    }

    public final String getDeviceProfileName() {
        return deviceProfileName;
    }

    public final DeviceProfile.DeviceProfileSource getSource() {
        return source;
    }

    public final boolean isLegacy() {
        return legacy;
    }

    /**
     * Labels use the constructor parameter names deviceHeaderVersion and deviceDataVersion rather
     * than the field names.
     */
    @Override
    public String toString() {
        return "ProfileDescriptor(deviceProfileName=" + this.deviceProfileName + ", source=" + this.source + ", deviceDescription=" + this.deviceDescription + ", deviceHeaderVersion=" + this.headerVersion + ", deviceDataVersion=" + this.dataVersion + ", subprofiles=" + this.subprofiles + ")";
    }

    /**
     * Combines fields with multiplier 31 in the order name, source, description, header, data,
     * subprofiles, and a null field contributes 0. Example: with a null name, source and
     * description, zero versions and an empty list, every step stays 0, and the empty list's hash
     * of 1 gives a result of 1.
     */
    @Override
    public int hashCode() {
        String name = this.deviceProfileName;
        int result = (name != null ? name.hashCode() : 0) * 31;
        DeviceProfile.DeviceProfileSource profileSource = this.source;
        result = (result + (profileSource != null ? profileSource.hashCode() : 0)) * 31;
        String description = this.deviceDescription;
        result = (((result + (description != null ? description.hashCode() : 0)) * 31 + this.headerVersion) * 31 + this.dataVersion) * 31;
        List<DataProfileId> profiles = this.subprofiles;
        return result + (profiles != null ? profiles.hashCode() : 0);
    }

    /**
     * Compares the same six fields as hashCode. legacy is skipped because equal versions already
     * imply an equal flag.
     */
    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ProfileDescriptor) {
                ProfileDescriptor descriptor = (ProfileDescriptor) other;
                if (Objects.equals(this.deviceProfileName, descriptor.deviceProfileName) && Objects.equals(this.source, descriptor.source) && Objects.equals(this.deviceDescription, descriptor.deviceDescription) && this.headerVersion == descriptor.headerVersion && this.dataVersion == descriptor.dataVersion && Objects.equals(this.subprofiles, descriptor.subprofiles)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

}
