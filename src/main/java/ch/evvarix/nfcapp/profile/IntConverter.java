/*
 * Turns a numeric device value into a Long, dropping any fraction, for INTEGER properties uploaded
 * as INT.
 */
package ch.evvarix.nfcapp.profile;

import java.math.BigDecimal;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

final class IntConverter extends Lambda<Object> implements Function2<DeviceProperty, Object, Object> {

    public static final IntConverter INSTANCE = new IntConverter();

    IntConverter() {
        super(2);
    }

    @Override
    public final Object invoke(DeviceProperty deviceProperty, Object obj) {
        Intrinsics.checkNotNullParameter(deviceProperty, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(obj, "value");
        // longValue truncates toward zero, so 3.9 gives 3 and -3.9 gives -3; out-of-range values
        // keep only their low 64 bits.
        return ((BigDecimal) obj).longValue();
    }
}
