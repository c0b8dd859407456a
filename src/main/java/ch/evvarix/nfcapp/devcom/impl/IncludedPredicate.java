/*
 * Guava Predicate that accepts exactly the properties a DevicePropertyFilter includes; the write
 * operation's read-back step uses it to count properties still to read.
 */
package ch.evvarix.nfcapp.devcom.impl;

import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;

import com.google.common.base.Predicate;

final class IncludedPredicate<T> implements Predicate<DeviceProperty> {
	final DevicePropertyFilter filter;

	IncludedPredicate(DevicePropertyFilter filter) {
		this.filter = filter;
	}

	@Override
	public final boolean apply(DeviceProperty property) {
		return filter.includes(property);
	}
}
