/*
 * Holds one device's configuration as a device profile, device metadata, a list of raw EEPROM data
 * blocks and a map of decoded property values, each tagged with a dirty flag. setEepromData
 * rebuilds the blocks through the DataBlockFactory and decodes every EEPROM-syncable property into
 * the map with its flag cleared. setPropertyValue and setValueByName record edits, marking them
 * dirty on request, and getEepromData writes dirty values back into the blocks before returning
 * them. The state round-trips through an Android Bundle under fixed keys.
 */
package ch.evvarix.nfcapp.model.config.impl;

import android.content.Context;
import android.os.Bundle;

import ch.evvarix.nfcapp.di.ConfigReceiverProvider;
import ch.evvarix.nfcapp.e.DeviceDataAccessor;
import ch.evvarix.nfcapp.model.config.AppInstanceId;
import ch.evvarix.nfcapp.model.config.BundleData;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.config.ConfigurationFlag;
import ch.evvarix.nfcapp.model.config.MetaData;
import ch.evvarix.nfcapp.model.eeprom.EepromData;
import ch.evvarix.nfcapp.model.eeprom.EepromDataBlock;
import ch.evvarix.nfcapp.model.raw.DataBlockFactory;
import ch.evvarix.nfcapp.model.raw.SerialNumber;
import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.profile.DeviceProfileLoader;
import ch.evvarix.nfcapp.profile.DeviceProfileValidator;
import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;
import ch.evvarix.nfcapp.profile.PropertyAccessMode;
import ch.ergon.android.util.ByteUtils;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static ch.evvarix.nfcapp.model.config.impl.DirtyFlagMode.CLEAR_DIRTY_FLAG_IF_SET;
import static ch.evvarix.nfcapp.model.config.impl.DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED;
import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

public class ConfigurationImpl extends BundleData<ConfigurationImpl> implements Configuration {

    private MetaData metaData;
    private DeviceProfile deviceProfile;
    /**
     * Insertion-ordered, so bundle output, describeValues and write-back follow the order in which
     * values were first stored.
     */
    private final Map<DeviceProperty, PropertyValue> propertyValues = new LinkedHashMap<>();
    /**
     * Indexed by DeviceProperty.getEepromDataBlockIndex(), so the list order must match the
     * indices the profile uses.
     */
    final List<DeviceDataAccessor> dataBlocks = new ArrayList<>();

    /**
     * Replaced by setAppId or by a value restored from the bundle; a fresh instance is used when
     * none was saved.
     */
    private AppInstanceId correlationId = new AppInstanceId();

    /**
     * This and the next three package-visible fields are assigned from outside; readFromBundle,
     * setEepromData and the EEPROM-only filter dereference them, so they must be set before those
     * run.
     */
    DeviceProfileLoader deviceProfileRepository;

    DataBlockFactory dataBlockFactory;

    Context context;

    DeviceProfileValidator propertyAccessFilter;

    /**
     * Matches properties that can only be reached through EEPROM and that propertyAccessFilter
     * does not count as access-control properties.
     */
    private final Predicate<DeviceProperty> eepromOnlyFilter = new Predicate<DeviceProperty>() {
        @Override
        public boolean apply(DeviceProperty input) {
            return input != null
                    && input.getAccessMode().hasOnlyEepromAccess()
                    && !propertyAccessFilter.isAccessControlProperty(input);
        }
    };

    public ConfigurationImpl() {
    }

    public ConfigurationImpl(DeviceProfile deviceProfile) {
        this.deviceProfile = deviceProfile;
    }

    private boolean anyEepromOnlyMatch(DevicePropertyFilter filter) {
        // True when the filter includes at least one property of the profile that passes
        // eepromOnlyFilter.
        return FluentIterable.from(deviceProfile.getProperties())
                .filter(property -> filter.includes(property))
                .anyMatch(eepromOnlyFilter);
    }

    private boolean isEepromSyncable(DeviceProperty devicePropertyView) {
        // EEPROM-only properties always sync; properties reachable both ways sync only while the
        // tunnel is closed, and that branch needs metaData to be non-null.
        if (devicePropertyView.getAccessMode().hasOnlyEepromAccess()) {
            return true;
        }
        else if (devicePropertyView.getAccessMode().hasEepromAccess() && !metaData.isTunnelOpen()) {
            return true;
        }
        else {
            return false;
        }
    }

    private void readFromEeprom() {
        for (DeviceProperty property : deviceProfile.getProperties()) {
            if (isEepromSyncable(property)) {
                // Values just read from the device are stored with the dirty flag cleared, so they
                // are not written back as edits.
                setPropertyValue(property, dataBlocks.get(property.getEepromDataBlockIndex()).getProperty(property), CLEAR_DIRTY_FLAG_IF_SET);
            }
        }
    }

    private void writeDirtyValues() {
        for (Map.Entry<DeviceProperty, PropertyValue> entry : propertyValues.entrySet()) {
            DeviceProperty propertyView = entry.getKey();
            // The dirty flags stay set after the write, so isModified keeps reporting these values
            // until they are read back from EEPROM or set with the flag cleared.
            if (isEepromSyncable(propertyView) && entry.getValue().isDirty()) {
                // Dirty: initial value was not written to EEPROM
                dataBlocks.get(propertyView.getEepromDataBlockIndex()).setProperty(propertyView, entry.getValue().getValue());
            }
        }
    }

    @Override
    protected Context getContext() {
        return context;
    }

    @Override
    protected void attachContext(Context context) {
        // Null is rejected; otherwise the application context is cast to ConfigReceiverProvider,
        // so the application object must implement it, and its receiver's applyConfig is handed
        // this object.
        if (context == null) {
            throw new IllegalArgumentException("No context provided for injection after create.");
        }
        ((ConfigReceiverProvider) context.getApplicationContext()).getReceiver().applyConfig(this);
    }

    @Override
    protected void readFromBundle(Bundle source) {
        super.readFromBundle(source);

        String deviceProfileName = source.getString("deviceProfileName");
        // Looks up the profile by its saved name, so deviceProfileRepository must be set before
        // this runs.
        deviceProfile = deviceProfileRepository.getDeviceProfileByName(deviceProfileName);

        // Metadata is restored from the nested bundle that writeToBundle saved.
        metaData = (MetaData) fromBundleOrNull(copyBundle(source.getBundle("configuration.metaData")), null);

        // Blocks are rebuilt in index order from the hex string and offset saved for each index,
        // keeping the order that property block indices rely on.
        dataBlocks.clear();
        int dataBlockCount = source.getInt("configuration.numberOfDataBlocks");
        for (int i=0; i<dataBlockCount; i++) {
            int offset = source.getInt("configuration.eepromOffset."+i);
            byte[] deviceData = ByteUtils.fromHexString(source.getString("configuration.bytes."+i));
            dataBlocks.add(dataBlockFactory.create(deviceData, offset));
        }

        // A missing id falls back to a new AppInstanceId rather than null.
        correlationId = Optional.fromNullable(source.getString("configuration.correlationId"))
                .transform(AppInstanceId::new)
                .or(AppInstanceId::new);

        // Only properties named in the restored profile are read back; properties with no saved
        // entry keep whatever the map already held.
        for (DeviceProperty deviceProperty : deviceProfile.getProperties()) {
            PropertyValue value = (PropertyValue) source.getSerializable(deviceProperty.getPropertyName());
            if (value != null) {
                propertyValues.put(deviceProperty, value);
            }
        }
    }

    @Override
    protected void writeToBundle(Bundle destination) {
        super.writeToBundle(destination);

        // Saves the block count, then one hex string and one offset per index, under the keys
        // readFromBundle reads; the offset is taken from the block's getDataSize.
        destination.putInt("configuration.numberOfDataBlocks", dataBlocks.size());
        for (int i=0; i<dataBlocks.size(); i++) {
            destination.putString("configuration.bytes."+i, ByteUtils.toHexString(dataBlocks.get(i).getRawData()));
            destination.putInt("configuration.eepromOffset."+i, dataBlocks.get(i).getDataSize());
        }

        // Metadata is optional here; on restore the missing nested bundle goes to
        // fromBundleOrNull.
        if (metaData != null) {
            destination.putBundle("configuration.metaData", copyBundle(metaData.toBundle()));
        }

        destination.putString("configuration.correlationId", correlationId.getValue());

        destination.putString("deviceProfileName", deviceProfile.getName());

        // Each value is stored under its bare property name at the top level of the bundle, next
        // to the configuration keys.
        for (Map.Entry<DeviceProperty, PropertyValue> entry : propertyValues.entrySet()) {
            destination.putSerializable(entry.getKey().getPropertyName(), entry.getValue());
        }
    }

    public boolean isNfcSilenced(DeviceProperty property) {
        // Silenced only when the property defines a silence trigger value and the metadata carries
        // the NFC silence feature flag; without metadata the answer is false.
        if ((null != property.getNfcChipSilenceTriggerValue() )
                && (null != metaData)) {
            return metaData.hasDeviceFeature(ConfigurationFlag.NFC_SILENCE_FLAG);
        }
        return false;
    }

    @Override
    public Object getValue(DeviceProperty property) {
        PropertyValue v = propertyValues.get(property);
        // Null both for a property with no entry and for one stored with a null value.
        if (v == null) {
            return null;
        }
        return v.getValue();
    }

    @Override
    public DeviceProfile getDeviceProfile() {
        return deviceProfile;
    }

    @Override
    public void setMetaData(MetaData metaData) {
        this.metaData = metaData;
    }

    @Override
    public SerialNumber getSerialNumber() {
        // Null when the profile has no such property or no value has been stored for it.
        DeviceProperty deviceProperty = deviceProfile.getPropertyByName("DeviceMpSerialNumber");
        return deviceProperty == null ? null : (SerialNumber) getValue(deviceProperty);
    }

    @Override
    public boolean matchesFilter(DevicePropertyFilter filter) {
        // Requires metaData; with the tunnel closed every filter matches, otherwise the filter
        // must include at least one EEPROM-only, non-access-control property.
        return !metaData.isTunnelOpen() || anyEepromOnlyMatch(filter);
    }

    @Override
    public Object getValueByName(String propertyName) {
        DeviceProperty property = getDeviceProfile().getPropertyByName(propertyName);
        // Fails fast with the profile and property name when the name is unknown.
        checkArgument(property != null, "Device profile '%s' does not have a property named '%s'", getDeviceProfile().getName(), propertyName);
        return getValue(property);
    }

    @Override
    public MetaData getMetaData() {
        return metaData;
    }

    @Override
    public AppInstanceId getAppId() {
        return correlationId;
    }

    @Override
    public boolean isComplete() {
        // Complete only once metadata exists and reports the device as powered.
        return metaData != null ? metaData.isPowered() : false;
    }

    @Override
    public final EepromData getEepromData() {
        // With no blocks loaded nothing is returned, and dirty values are not applied.
        if (dataBlocks.isEmpty()) {
            return null;
        }
        // apply dirty property values
        writeDirtyValues();

        // return EEPROM data
        List<EepromDataBlock> blocks = new ArrayList<>();
        // Each block contributes its raw array and its getDataSize value as the EEPROM offset.
        for (DeviceDataAccessor dataBlock : dataBlocks) {
            blocks.add(new EepromDataBlock(dataBlock.getRawData(), dataBlock.getDataSize()));
        }
        return new EepromData(blocks);
    }

    @Override
    public void setEepromData(EepromData eepromData) {
        // Replaces all blocks, then decodes every syncable property from the new bytes, which
        // clears their dirty flags.
        dataBlocks.clear();
        for (EepromDataBlock eepromBlock : eepromData.getBlocks()) {
            DeviceDataAccessor block = dataBlockFactory.create(eepromBlock.getData(), eepromBlock.getDataOffset());
            dataBlocks.add(block);
        }
        readFromEeprom();
    }

    @Override
    public String describeValues() {
        MoreObjects.ToStringHelper result = MoreObjects.toStringHelper(this)
                .add("deviceProfile", deviceProfile.getName());
        // Lists values in map insertion order after the profile name.
        for (Map.Entry<DeviceProperty, PropertyValue> entry : propertyValues.entrySet()) {
            result.add(entry.getKey().getPropertyName(), entry.getValue().getValue());
        }
        return result.toString();
    }

    @Override
    public boolean isModified() {
        for (Map.Entry<DeviceProperty, PropertyValue> entry : propertyValues.entrySet()) {
            // Uses the same test as writeDirtyValues, so this is true exactly when getEepromData
            // would write at least one value.
            if (isEepromSyncable(entry.getKey()) && entry.getValue().isDirty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasProperty(DeviceProperty property) {
        PropertyAccessMode accessMode = property.getAccessMode();
        // Counted as present if reachable through EEPROM, flagged as not on the device, or
        // silenced through NFC.
        return (accessMode.hasEepromAccess() || accessMode.isNotOnDevice()) || isNfcSilenced(property);
    }

    @Override
    public void setPropertyValue(DeviceProperty property, Object value, DirtyFlagMode dirtyFlagMode) {
        checkNotNull(dirtyFlagMode, "Caller must specify desired behavior for dirty flag");
        // check if property value actually changed
        boolean valueChanged = !Objects.equal(getValue(property), value);

        // The stored dirty flag, read through isPropertyWritable.
        boolean oldDirtyFlag = isPropertyWritable(property);
        // In SET_DIRTY_FLAG_IF_CHANGED mode a flag once set stays set, while
        // CLEAR_DIRTY_FLAG_IF_SET always clears it. For example, with 5 stored clean, setting 7 in
        // SET mode stores 7 dirty; setting 7 again in CLEAR mode stores 7 clean; a third call in
        // CLEAR mode changes nothing.
        boolean newDirtyFlag = dirtyFlagMode == SET_DIRTY_FLAG_IF_CHANGED ? (oldDirtyFlag || valueChanged) : false;

        // only update property values if value or dirty flag changed
        if (valueChanged || oldDirtyFlag != newDirtyFlag) {
            // Nothing is stored when neither value nor flag changes, so setting null on a property
            // without an entry adds no entry; PropertyValue throws for types other than String,
            // SerialNumber and BigDecimal.
            propertyValues.put(property, new PropertyValue(value, newDirtyFlag));

        }
    }

    @Override
    public void setAppId(AppInstanceId appId) {
        correlationId = appId;
    }

    @Override
    public Configuration resetToDefaults(DevicePropertyFilter filter) {
        for (DeviceProperty property : Iterables.filter(deviceProfile.getProperties(), pp -> filter.includes(pp))) {
            // Defaults are stored with the dirty flag cleared, so a reset alone is not a
            // modification to write back.
            setPropertyValue(property, property.getDefaultValue(), CLEAR_DIRTY_FLAG_IF_SET);
        }
        return this;
    }

    @Override
    public String toString() {
        if (dataBlocks != null) {
            return String.format("%s: [%s]", ConfigurationImpl.class.getSimpleName(), dataBlocks.toString());
        }
        return String.format("%s", ConfigurationImpl.class.getSimpleName());
    }

    @Override
    public boolean isEmpty() {
        // Empty means the serial number equals the profile's default; the profile must define
        // DeviceMpSerialNumber, or this throws.
        return Objects.equal(deviceProfile.getPropertyByName("DeviceMpSerialNumber").getDefaultValue(), getSerialNumber());
    }

    @Override
    public String getDescription() {
        // The DeviceType value is cast to String.
        return (String) getValue(deviceProfile.getPropertyByName("DeviceType"));
    }

    @Override
    public boolean isPropertyWritable(DeviceProperty property) {
        // Writable means the stored dirty flag is set; properties without an entry are not
        // writable.
        PropertyValue v = propertyValues.get(property);
        if (v == null) {
            return false;
        }
        return v.isDirty();
    }

    @Override
    public boolean isConnected() {
        // Connected only when the profile has SelectNfcAccessType and its value is a BigDecimal
        // whose int value is 1; 1.5 also counts because intValue drops the fraction.
        if (deviceProfile.hasPropertyWithName("SelectNfcAccessType")) {
            Object value = getValueByName("SelectNfcAccessType");
            if(value instanceof BigDecimal) {
                return ((BigDecimal) value).intValue() == 1;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void setValueByName(String propertyName, Object value, DirtyFlagMode setDirty) {
        DeviceProperty property = getDeviceProfile().getPropertyByName(propertyName);
        // Unknown names throw IllegalArgumentException instead of passing null to
        // setPropertyValue.
        checkArgument(property != null, "Device profile '%s' does not have a property named '%s'", getDeviceProfile().getName(), propertyName);
        setPropertyValue(property, value, setDirty);
    }
}
