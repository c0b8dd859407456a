package ch.evvarix.nfcapp.update;

import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;
import ch.evvarix.nfcapp.profile.DevicePropertyFilters;

/**
 * Chooses properties to refresh after writing this configuration.
 */
final class ConfigurationFilter implements DevicePropertyFilter {
    private final Configuration configuration;

    ConfigurationFilter(final Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public boolean apply(final DeviceProperty deviceProperty) {
        return DevicePropertyFilters.applyFilter(this, deviceProperty);
    }

    @Override
    public boolean apply(final Object object) {
        return DevicePropertyFilters.applyToObject(this, object);
    }

    @Override
    public final boolean includes(final DeviceProperty deviceProperty) {
        // All three conditions must hold. The visibility filter is rebuilt on every call from the
        // configuration given at construction.
        return deviceProperty.isRefreshOnConfigurationWrite() &&
                DevicePropertyFilter.Companion.visibilityFilter(this.configuration).includes(deviceProperty) &&
                deviceProperty.getLocation().isOnDevice();
    }
}
