/*
 * Guava Predicate that accepts properties a DevicePropertyFilter excludes;
 * WriteOperation.clearDirtyFlags uses it to select properties outside the read-back filter.
 */
package ch.evvarix.nfcapp.devcom.impl;

import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;

import com.google.common.base.Predicate;

final class NotIncludedPredicate<T> implements Predicate<DeviceProperty> {
	final DevicePropertyFilter filter;

	NotIncludedPredicate(DevicePropertyFilter filter) {
		this.filter = filter;
	}

	@Override
	public final boolean apply(DeviceProperty property) {
		return !filter.includes(property);
	}
}
