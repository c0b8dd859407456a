/*
 * Guava Function mapping a SerialNumber to its toShortString form; the shared INSTANCE formats the
 * device's serial number in the wrong-serial-number exception.
 */
package ch.evvarix.nfcapp.devcom.impl;

import ch.evvarix.nfcapp.model.raw.SerialNumber;

import com.google.common.base.Function;

final class SerialNumberToString<F, T> implements Function<SerialNumber, String> {
	public static final SerialNumberToString INSTANCE = new SerialNumberToString<>();

	@Override // com.google.common.base.Function
	public final String apply(SerialNumber serialNumber) {
		return serialNumber.toShortString();
	}
}
