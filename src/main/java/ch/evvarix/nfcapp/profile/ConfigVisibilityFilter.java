/*
 * Filter that includes a property when it is read-only or when the configuration does not report
 * it writable; read-only properties short-circuit, so the configuration is only asked about the
 * others.
 */
package ch.evvarix.nfcapp.profile;

import ch.evvarix.nfcapp.model.config.Configuration;

public final class ConfigVisibilityFilter implements DevicePropertyFilter {

    public final Configuration config;

    public ConfigVisibilityFilter(Configuration config) {
        this.config = config;
    }

    @Override
    public final boolean includes(DeviceProperty property) {
        return property.isReadOnly() || !config.isPropertyWritable(property);
    }

}
