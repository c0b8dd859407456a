/*
 * Turns a device Configuration into DeviceDataSample maps keyed by cloud property IDs for upload.
 * A property contributes only when it has a DevicePropertyId, is marked as published in the cloud
 * and has a non-null value; each value passes through DevicePropertyConverter together with the
 * property's privacy flag. buildUploadSample adds health-status entries taken from a second
 * configuration or the same one, and buildBrokeredSample keys mirrored slave properties by slave
 * profile cloud ID instead.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.e.Severity;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.profile.BrokeredSlaveDescription;
import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.DevicePropertyConverter;
import ch.evvarix.nfcapp.profile.DevicePropertyId;
import ch.evvarix.nfcapp.profile.MirroredSlaveDeviceProperty;
import ch.evvarix.nfcapp.ui.activities.GlobalHealthProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class DeviceDataSampleBuilder {
    private GlobalHealthProvider healthStatusProvider;
    private final DevicePropertyConverter valueConverter = new DevicePropertyConverter();

    public DeviceDataSampleBuilder(GlobalHealthProvider healthStatusProvider) {
        this.healthStatusProvider = healthStatusProvider;
    }

    /**
     * Supplies the default for the optional status configuration: when bit 2 of mask is set the
     * passed value is replaced by null, which buildUploadSample then treats as the upload
     * configuration.
     */
    public static DeviceDataSample buildUploadSample$default(DeviceDataSampleBuilder builder, Configuration uploadConfiguration, Configuration statusConfiguration, int mask, Object marker) {
        if ((mask & 2) != 0) {
            statusConfiguration = null;
        }
        return builder.buildUploadSample(uploadConfiguration, statusConfiguration);
    }

    /**
     * Profiles with a default subprofile get a single entry, the health severity's enum name under
     * default.1, skipped when the provider returns null. Otherwise an incomplete configuration
     * adds error status 1 without a published check, and the powered-state property, if published,
     * gets 2 when the configuration is complete and 1 when not.
     */
    private final void addHealthStatusSamples(Configuration configuration, Map<String, DataSample> map) {
        DeviceProperty poweredStateProperty;
        DevicePropertyId poweredStateId;
        DeviceProperty errorStatusProperty;
        DevicePropertyId errorStatusId;
        if (configuration.getDeviceProfile().supportsDefaultSubprofile()) {
            Severity globalHealthStatus = this.healthStatusProvider.getGlobalHealthStatus(configuration);
            if (globalHealthStatus != null) {
                map.put("default.1", new DataSample(globalHealthStatus.name(), false));
            }
        } else {
            if (!configuration.isComplete() && (errorStatusProperty = configuration.getDeviceProfile().getPropertyByName("CollectiveMasterDeviceErrorStatus")) != null && (errorStatusId = errorStatusProperty.getDevicePropertyId()) != null) {
                // The error status entry is never marked privacy relevant, unlike the powered
                // state, which takes the property's own flag.
                map.put(errorStatusId.getCloudId(), new DataSample(1, false));
            }
            poweredStateProperty = configuration.getDeviceProfile().getPropertyByName("NfcDevicePoweredState");
            if (!(poweredStateProperty == null || (poweredStateId = poweredStateProperty.getDevicePropertyId()) == null || !poweredStateProperty.isPublishedInCloud())) {
                map.put(poweredStateId.getCloudId(), new DataSample(configuration.isComplete() ? 2 : 1, poweredStateProperty.isPrivacyRelevant()));
            }
        }
    }

    public final DeviceDataSample buildBrokeredSample(Configuration configuration, BrokeredSlaveDescription brokeredSlaveDescription) {
        Iterable<MirroredSlaveDeviceProperty> mirroredSlaveDeviceProperties = brokeredSlaveDescription.getMirroredSlaveDeviceProperties();
        ArrayList<MirroredSlaveDeviceProperty> publishedProperties = new ArrayList<>();
        for (MirroredSlaveDeviceProperty mirroredProperty : mirroredSlaveDeviceProperties) {
            DeviceProperty brokeredProperty = mirroredProperty.getBrokeredProperty();
            boolean published = false;
            // Same publish test as buildUploadSample, applied to the brokered property; the value
            // is read again in the second loop.
            if (!(brokeredProperty.getDevicePropertyId() == null || !brokeredProperty.isPublishedInCloud() || configuration.getValue(brokeredProperty) == null)) {
                published = true;
            }
            if (published) {
                publishedProperties.add(mirroredProperty);
            }
        }
        ArrayList samples = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(publishedProperties, 10));
        Iterator<MirroredSlaveDeviceProperty> iterator = publishedProperties.iterator();
        while (iterator.hasNext()) {
            MirroredSlaveDeviceProperty mirroredSlaveDeviceProperty = iterator.next();
            String slaveProfileCloudId = mirroredSlaveDeviceProperty.getSlaveProfileCloudId();
            DeviceProperty brokeredProperty = mirroredSlaveDeviceProperty.getBrokeredProperty();
            Object value = configuration.getValue(brokeredProperty);
            // Two mirrored properties with the same slave profile cloud ID collapse in toMap, with
            // the later one winning.
            samples.add(TuplesKt.to(slaveProfileCloudId, new DataSample(convertValue(brokeredProperty, value), brokeredProperty.isPrivacyRelevant())));
        }
        return new DeviceDataSample(MapsKt.toMap(samples));
    }

    public final DeviceDataSample buildUploadSample(Configuration uploadConfiguration, Configuration statusConfiguration) {
        Map<String, DataSample> samples = new LinkedHashMap<>();
        DeviceProfile deviceProfile = uploadConfiguration.getDeviceProfile();
        for (DeviceProperty deviceProperty : deviceProfile.getProperties()) {
            Object value = uploadConfiguration.getValue(deviceProperty);
            DevicePropertyId devicePropertyId = deviceProperty.getDevicePropertyId();
            if (!(devicePropertyId == null || !deviceProperty.isPublishedInCloud() || value == null)) {
                String cloudId = devicePropertyId.getCloudId();
                Object convertedValue = convertValue(deviceProperty, value);
                samples.put(cloudId, new DataSample(convertedValue, deviceProperty.isPrivacyRelevant()));
            }
        }
        // With no separate status configuration, health entries are computed from the uploaded
        // configuration itself.
        if (statusConfiguration == null) {
            statusConfiguration = uploadConfiguration;
        }
        // Runs after the property loop, so health entries replace any property sample that used
        // the same cloud ID.
        addHealthStatusSamples(statusConfiguration, samples);
        return new DeviceDataSample(samples);
    }

    public final Object convertValue(DeviceProperty deviceProperty, Object value) {
        // Both builders go through this public method, so a change in conversion affects uploaded
        // and brokered samples alike.
        return this.valueConverter.convert(deviceProperty, value);
    }
}
