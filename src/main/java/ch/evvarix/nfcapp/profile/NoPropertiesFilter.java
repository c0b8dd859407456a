/*
 * Singleton filter that rejects every device property, backing NO_PROPERTIES.
 */
package ch.evvarix.nfcapp.profile;

public final class NoPropertiesFilter implements DevicePropertyFilter {

    public static final NoPropertiesFilter INSTANCE = new NoPropertiesFilter();

    private NoPropertiesFilter() {
    }

    @Override
    public final boolean includes(DeviceProperty property) {
        return false;
    }

}
