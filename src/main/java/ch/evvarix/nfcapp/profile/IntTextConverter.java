/*
 * Renders a numeric device value as a decimal integer string for INTEGER properties uploaded as
 * TEXT.
 */
package ch.evvarix.nfcapp.profile;

import java.math.BigDecimal;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

final class IntTextConverter extends Lambda<Object> implements Function2<DeviceProperty, Object, Object> {

    public static final IntTextConverter INSTANCE = new IntTextConverter();

    IntTextConverter() {
        super(2);
    }

    @Override
    public final Object invoke(DeviceProperty deviceProperty, Object obj) {
        Intrinsics.checkNotNullParameter(deviceProperty, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(obj, "value");
        // The fraction is truncated before formatting, so 42.7 becomes "42" and -0.5 becomes "0".
        return String.valueOf(((BigDecimal) obj).longValue());
    }
}
