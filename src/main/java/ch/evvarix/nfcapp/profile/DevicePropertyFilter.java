/*
 * Guava Predicate over device properties whose apply forwards to includes, so implementations only
 * write includes. It exposes the accept-all and accept-none singletons as constants. The nested
 * factory creates the configuration-based visibility and writable filters.
 */
package ch.evvarix.nfcapp.profile;

import androidx.annotation.Keep;

import ch.evvarix.nfcapp.model.config.Configuration;

import com.google.common.base.Predicate;

@Keep
public interface DevicePropertyFilter extends Predicate<DeviceProperty> {

    final DevicePropertyFilter ALL_PROPERTIES = AllPropertiesFilter.INSTANCE;

    final DevicePropertyFilter NO_PROPERTIES = NoPropertiesFilter.INSTANCE;

    @Override
    default boolean apply(DeviceProperty property) {
        return includes(property);
    }

    boolean includes(DeviceProperty property);

    final class DevicePropertyFilters {

        public static DevicePropertyFilter visibilityFilter(Configuration config) {
            return new ConfigVisibilityFilter(config);
        }

        public static DevicePropertyFilter configFilter(Configuration config) {
            return new ConfigPropertyFilter(config);
        }
    }
}
