/*
 * Immutable description of a device profile, assembled through the nested builder: callers chain
 * setters, addProperty and addSubprofile, then build() passes the builder to the constructor. The
 * constructor indexes each property by name and by id in insertion-ordered maps and wraps them
 * unmodifiable. Lookups by either key and getProperties therefore share the same property
 * instances. The source and the legacy identifier flag travel unchanged from builder to profile.
 */
package ch.evvarix.nfcapp.profile;

import androidx.annotation.Keep;

import ch.evvarix.nfcapp.profile.validation.ValidDeviceProfile;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.Valid;

@ValidDeviceProfile
@Keep
public class DeviceProfile {

    public enum DeviceProfileSource {
        BUILT_IN,
        EXTERNAL_STORAGE
    }

    private final String name;

    private final int dataVersion;
    private final int headerVersion;
    private final DataProfileId dataProfileId;

    private final Set<DataProfileId> subprofiles;

    @Valid
    private final Map<String, DeviceProperty> nameToPropertyMap;
    private final Map<DevicePropertyId, DeviceProperty> idToPropertyMap;

    private final DeviceProfileSource source;

    private final boolean useLegacyDataProfile1Identifier;

    /**
     * Properties are indexed independently by name and by id, and a later duplicate key replaces
     * the earlier value. For example, A(name "x", id 1) then B(name "x", id 2) leaves only B under
     * "x", while the id map keeps both, so getProperties can then list fewer entries than
     * getPropertyById can find.
     */
    DeviceProfile(DeviceProfileBuilder builder) {
        this.name = builder.name;
        this.dataVersion = builder.dataVersion;
        this.headerVersion = builder.headerVersion;
        this.dataProfileId = builder.dataProfileId;

        Map<String, DeviceProperty> modifiableNameToPropertyMap = Maps.newLinkedHashMap();
        Map<DevicePropertyId, DeviceProperty> modifiableIdToPropertyMap = Maps.newLinkedHashMap();

        // LinkedHashMap keeps the order in which each key was first added, even when a later
        // duplicate replaces the value, so getProperties follows the builder's addProperty order.
        for (DeviceProperty property : builder.properties) {
            modifiableNameToPropertyMap.put(property.getPropertyName(), property);
            modifiableIdToPropertyMap.put(property.getDevicePropertyId(), property);
        }

        this.subprofiles = Collections.unmodifiableSet(builder.subprofiles);
        this.nameToPropertyMap = Collections.unmodifiableMap(modifiableNameToPropertyMap);
        this.idToPropertyMap = Collections.unmodifiableMap(modifiableIdToPropertyMap);

        this.source = builder.source;

        this.useLegacyDataProfile1Identifier = builder.useLegacyDataProfile1Identifier;
    }

    public static DeviceProfileBuilder deviceProfile() {
        return new DeviceProfileBuilder();
    }

    public DataProfileId getDataProfileId() {
        return dataProfileId;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public int getHeaderVersion() {
        return headerVersion;
    }

    public String getName() {
        return name;
    }

    /**
     * Values come from the name-keyed map, so a property whose name was reused by a later one is
     * not listed.
     */
    public Collection<DeviceProperty> getProperties() {
        return nameToPropertyMap.values();
    }

    /**
     * Returns null when no property has this id.
     */
    public DeviceProperty getPropertyById(DevicePropertyId propertyId) {
        return idToPropertyMap.get(propertyId);
    }

    /**
     * Returns null for an unknown name; use nameToProperty when a missing name should fail
     * instead.
     */
    public DeviceProperty getPropertyByName(String devicePropertyName) {
        return nameToPropertyMap.get(devicePropertyName);
    }

    public DeviceProfileSource getSource() {
        return source;
    }

    public Set<DataProfileId> getSubprofiles() {
        return subprofiles;
    }

    public boolean hasPropertyWithName(String propertyName) {
        return nameToPropertyMap.containsKey(propertyName);
    }

    /**
     * Guava Function for transforming name lists. Unlike getPropertyByName, it rejects a null or
     * unknown name with IllegalArgumentException, and the message names this profile.
     */
    public Function<String, DeviceProperty> nameToProperty() {
        return new Function<String, DeviceProperty>() {

            @Override
            public DeviceProperty apply(String devicePropertyName) {
                Preconditions.checkArgument(devicePropertyName != null, "devicePropertyName must not be null");
                DeviceProperty property = getPropertyByName(devicePropertyName);
                Preconditions.checkArgument(property != null, "device profile %s has no property with name '%s'", getName(),
                        devicePropertyName);

                return property;
            }
        };
    }

    /**
     * Reads the same flag as useLegacyDataProfile1Identifier, so both methods always agree.
     */
    public boolean supportsDefaultSubprofile() {
        return this.useLegacyDataProfile1Identifier;
    }

    public boolean useLegacyDataProfile1Identifier() {
        return this.useLegacyDataProfile1Identifier;
    }

    /**
     * Mutable collector for the constructor. Unset fields default to a null name and id, zero
     * versions, a false legacy flag, no properties or subprofiles, and source BUILT_IN.
     * Subprofiles go into a set, so duplicates collapse.
     */
    public static class DeviceProfileBuilder {

        String name;
        int dataVersion;
        int headerVersion;
        DataProfileId dataProfileId;
        boolean useLegacyDataProfile1Identifier;
        List<DeviceProperty> properties = Lists.newArrayList();
        Set<DataProfileId> subprofiles = new HashSet<>();
        DeviceProfileSource source = DeviceProfileSource.BUILT_IN;

        public DeviceProfileBuilder addProperty(DeviceProperty property) {
            this.properties.add(property);
            return this;
        }

        public DeviceProfileBuilder addSubprofile(DataProfileId dataProfileId) {
            this.subprofiles.add(dataProfileId);
            return this;
        }

        /**
         * Each call creates a new profile from the builder's current values, so the builder can be
         * reused or extended afterwards.
         */
        public DeviceProfile build() {
            return new DeviceProfile(this);
        }

        public DeviceProfileBuilder useLegacyDataProfile1Identifier(boolean useLegacyDataProfile1Identifier) {
            this.useLegacyDataProfile1Identifier = useLegacyDataProfile1Identifier;
            return this;
        }

        public DeviceProfileBuilder dataProfileId(DataProfileId dataProfileId) {
            this.dataProfileId = dataProfileId;
            return this;
        }

        public DeviceProfileBuilder dataVersion(int dataVersion) {
            this.dataVersion = dataVersion;
            return this;
        }

        public DeviceProfileBuilder headerVersion(int headerVersion) {
            this.headerVersion = headerVersion;
            return this;
        }

        public DeviceProfileBuilder name(String name) {
            this.name = name;
            return this;
        }

        public DeviceProfileBuilder source(DeviceProfileSource source) {
            this.source = source;
            return this;
        }
    }
}
