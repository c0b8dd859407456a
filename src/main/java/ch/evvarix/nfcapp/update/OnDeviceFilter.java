/*
 * Includes every device property whose location is on the device; the single shared instance
 * serves WriteConfigurationTask's read-back-all case.
 */
package ch.evvarix.nfcapp.update;

import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;

final class OnDeviceFilter implements DevicePropertyFilter {
    public static final OnDeviceFilter instance = new OnDeviceFilter();

    @Override
    public final boolean includes(final DeviceProperty deviceProperty) {
        return deviceProperty.getLocation().isOnDevice();
    }
}
