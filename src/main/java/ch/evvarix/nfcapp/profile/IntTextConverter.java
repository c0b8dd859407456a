package ch.evvarix.nfcapp.profile;

import java.math.BigDecimal;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.k0.e.l;

final class IntTextConverter extends Lambda<Object> implements Function2<DeviceProperty, Object, Object> {

    public static final IntTextConverter INSTANCE = new IntTextConverter();

    IntTextConverter() {
        super(2);
    }

    @Override
    public final Object invoke(DeviceProperty deviceProperty, Object obj) {
        l.e(deviceProperty, "<anonymous parameter 0>");
        l.e(obj, "value");
        // Gives the decimal text of the truncated long, e.g. 42.7 gives "42".
        return String.valueOf(((BigDecimal) obj).longValue());
    }
}
