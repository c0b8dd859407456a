/*
 * Maps a numeric device reading to a boolean for the INTEGER-to-BOOL entry of the converter table
 * by comparing it with zero.
 */
package ch.evvarix.nfcapp.profile;

import java.math.BigDecimal;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

final class BoolConverter extends Lambda<Object> implements Function2<DeviceProperty, Object, Object> {

    public static final BoolConverter INSTANCE = new BoolConverter();

    BoolConverter() {
        super(2);
    }

    @Override
    public final Object invoke(DeviceProperty deviceProperty, Object obj) {
        Intrinsics.checkNotNullParameter(deviceProperty, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(obj, "value");
        // Only strictly positive values give true, so 0 and -1 both give false; a value that is
        // not a BigDecimal fails the cast.
        return ((BigDecimal) obj).compareTo(BigDecimal.ZERO) > 0;
    }
}
