/*
 * Wraps each peripheral in a ConverterInfo so discovery can key peripherals by converter.
 * uniqueIndex rejects two peripherals whose ConverterInfo values are equal.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral;

import com.google.common.base.Function;

final class PeripheralToConverterFunction<F, T> implements Function<BLEPeripheral, ConverterInfo> {
    public static final PeripheralToConverterFunction<?, ?> INSTANCE = new PeripheralToConverterFunction<>();

    @Override
    public final ConverterInfo apply(BLEPeripheral bLEPeripheral) {
        return new ConverterInfo(bLEPeripheral);
    }
}
