/*
 * Converts a SERIAL device value for TEXT upload by taking the short string form of the
 * SerialNumber.
 */
package ch.evvarix.nfcapp.profile;

import ch.evvarix.nfcapp.model.raw.SerialNumber;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

final class SerialConverter extends Lambda<Object> implements Function2<DeviceProperty, Object, Object> {

    public static final SerialConverter INSTANCE = new SerialConverter();

    SerialConverter() {
        super(2);
    }

    @Override
    public final Object invoke(DeviceProperty deviceProperty, Object obj) {
        Intrinsics.checkNotNullParameter(deviceProperty, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(obj, "value");
        // The value must already be a SerialNumber; any other object fails the cast with a
        // ClassCastException.
        return ((SerialNumber) obj).toShortString();
    }
}
