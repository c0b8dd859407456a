/*
 * Device-property filter that includes a property only when the given list contains it;
 * ConfigurationResultHandler builds one from its filtered property list.
 */
package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;

import java.util.List;

final class ConfigurationPropertyFilter implements DevicePropertyFilter {
    final List allowedProperties;

    ConfigurationPropertyFilter(List list) {
        this.allowedProperties = list;
    }

    @Override
    public final boolean includes(DeviceProperty deviceProperty) {
        return this.allowedProperties.contains(deviceProperty);
    }
}
