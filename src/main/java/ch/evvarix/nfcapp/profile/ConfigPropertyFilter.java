/*
 * Filter that includes a device property only when the given configuration reports that property
 * as writable, handing each check to the configuration.
 */
package ch.evvarix.nfcapp.profile;

import ch.evvarix.nfcapp.model.config.Configuration;

public final class ConfigPropertyFilter implements DevicePropertyFilter {

    public final Configuration config;

    public ConfigPropertyFilter(Configuration config) {
        this.config = config;
    }

    @Override
    public final boolean includes(DeviceProperty property) {
        return config.isPropertyWritable(property);
    }

}
