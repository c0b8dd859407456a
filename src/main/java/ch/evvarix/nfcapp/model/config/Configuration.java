/*
 * Contract for a device configuration. Property values are read and written either by
 * DeviceProperty or by name, and each setter takes a DirtyFlagMode. It also carries metadata, an
 * app id, a serial number and EEPROM data, and reports whether it is connected, empty, complete or
 * modified. It can be copied, reset to defaults for a property filter, and exported as a Bundle.
 */
package ch.evvarix.nfcapp.model.config;

import android.os.Bundle;

import ch.evvarix.nfcapp.model.config.impl.DirtyFlagMode;
import ch.evvarix.nfcapp.model.eeprom.EepromData;
import ch.evvarix.nfcapp.model.raw.SerialNumber;
import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;

public interface Configuration {

    String describeValues();

    String getDescription();

    AppInstanceId getAppId();

    void setAppId(AppInstanceId appId);

    DeviceProfile getDeviceProfile();

    boolean isConnected();

    boolean isEmpty();

    boolean isComplete();

    boolean isModified();

    Configuration copy();

    Configuration resetToDefaults(DevicePropertyFilter filter);

    boolean matchesFilter(DevicePropertyFilter filter);

    Object getValue(DeviceProperty property);

    Object getValueByName(String name);

    void setMetaData(MetaData metaData);

    MetaData getMetaData();

    SerialNumber getSerialNumber();

    EepromData getEepromData();

    void setEepromData(EepromData eeprom);

    boolean hasProperty(DeviceProperty property);

    boolean isPropertyWritable(DeviceProperty property);

    void setValueByName(String name, Object value, DirtyFlagMode dirtyFlagMode);

    void setPropertyValue(DeviceProperty property, Object value, DirtyFlagMode dirtyFlagMode);

    Bundle toBundle();
}
