/*
 * Converts a numeric device value to a Double, with no scaling or offset, for REAL properties
 * uploaded as REAL.
 */
package ch.evvarix.nfcapp.profile;

import java.math.BigDecimal;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

final class RealConverter extends Lambda<Object> implements Function2<DeviceProperty, Object, Object> {

    public static final RealConverter INSTANCE = new RealConverter();

    RealConverter() {
        super(2);
    }

    @Override
    public final Object invoke(DeviceProperty deviceProperty, Object obj) {
        Intrinsics.checkNotNullParameter(deviceProperty, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(obj, "value");
        // Values beyond the double range become infinity, and digits beyond double precision are
        // rounded.
        return ((BigDecimal) obj).doubleValue();
    }
}
