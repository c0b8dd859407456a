/*
 * Static predicate helpers: includes and matches forward to a filter's includes and apply, and the
 * other two ignore their argument and return a constant.
 */
package ch.evvarix.nfcapp.profile;

public final class DevicePropertyFilters {

    public static boolean includes(DevicePropertyFilter devicePropertyFilter, DeviceProperty deviceProperty) {
        return devicePropertyFilter.includes(deviceProperty);
    }

    public static boolean matches(DevicePropertyFilter devicePropertyFilter, Object deviceProperty) {
        // The argument is cast, so anything that is not a DeviceProperty throws
        // ClassCastException.
        return devicePropertyFilter.apply((DeviceProperty) deviceProperty);
    }

    public static boolean alwaysTrue(DeviceProperty deviceProperty) {
        return true;
    }

    public static boolean alwaysFalse(DeviceProperty deviceProperty) {
        return false;
    }
}
