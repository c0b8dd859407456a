package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;

import com.google.common.collect.ImmutableSet;

/**
	 * Filter that accepts only properties that are present in the given collection.
	 *
	 */
	public final class PropertySetFilter implements DevicePropertyFilter {

		public final ImmutableSet<DeviceProperty> properties;

		public PropertySetFilter(ImmutableSet<DeviceProperty> properties) {
			this.properties = properties;
		}

		@Override
		public final boolean includes(DeviceProperty property) {
			return properties.contains(property);
		}
	}
