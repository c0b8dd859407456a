package ch.evvarix.nfcapp.profile;

import ch.evvarix.nfcapp.model.raw.SerialNumber;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.k0.e.l;

final class SerialConverter extends Lambda<Object> implements Function2<DeviceProperty, Object, Object> {

    public static final SerialConverter INSTANCE = new SerialConverter();

    SerialConverter() {
        super(2);
    }

    @Override
    public final Object invoke(DeviceProperty deviceProperty, Object obj) {
        l.e(deviceProperty, "<anonymous parameter 0>");
        l.e(obj, "value");
        // The value must be a SerialNumber. The result is its short string form.
        return ((SerialNumber) obj).toShortString();
    }
}
