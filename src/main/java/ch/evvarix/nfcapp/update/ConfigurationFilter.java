/*
 * Selects the properties to refresh after a configuration write: a property passes only if it is
 * flagged for refresh on configuration write, visible under the configuration's visibility filter,
 * and located on the device, checked in that order with short-circuiting.
 */
package ch.evvarix.nfcapp.update;

import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;

final class ConfigurationFilter implements DevicePropertyFilter {
    private final Configuration configuration;

    ConfigurationFilter(final Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public final boolean includes(final DeviceProperty deviceProperty) {
        return deviceProperty.isRefreshOnConfigurationWrite() &&
                DevicePropertyFilter.DevicePropertyFilters.visibilityFilter(this.configuration).includes(deviceProperty) &&
                deviceProperty.getLocation().isOnDevice();
    }
}
