/*
 * Singleton filter that accepts every device property; it backs the shared ALL_PROPERTIES constant
 * of the filter interface.
 */
package ch.evvarix.nfcapp.profile;

public final class AllPropertiesFilter implements DevicePropertyFilter {

    public static final AllPropertiesFilter INSTANCE = new AllPropertiesFilter();

    private AllPropertiesFilter() {
    }

    @Override
    public final boolean includes(DeviceProperty property) {
        return true;
    }

}
