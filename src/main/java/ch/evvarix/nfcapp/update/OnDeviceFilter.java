package ch.evvarix.nfcapp.update;

import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;
import ch.evvarix.nfcapp.profile.DevicePropertyFilters;

/**
 * Stateless shared filter that includes every property stored on the device.
 */
final class OnDeviceFilter implements DevicePropertyFilter {
    public static final OnDeviceFilter instance = new OnDeviceFilter();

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
        return deviceProperty.getLocation().isOnDevice();
    }
}
