/*
 * Converts an INTEGER device value to a real number for REAL upload, using the property's scaling
 * factor and offset.
 */
package ch.evvarix.nfcapp.profile;

import java.math.BigDecimal;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

final class ScaledRealConverter extends Lambda<Object> implements Function2<DeviceProperty, Object, Object> {

    public static final ScaledRealConverter INSTANCE = new ScaledRealConverter();

    ScaledRealConverter() {
        super(2);
    }

    @Override
    public final Object invoke(DeviceProperty deviceProperty, Object obj) {
        Intrinsics.checkNotNullParameter(deviceProperty, "property");
        Intrinsics.checkNotNullParameter(obj, "value");
        // Computes value * factor + offset exactly in BigDecimal and rounds only once, to double.
        // For example, 250 with factor 0.1 and offset -5 gives 20.0.
        return ((BigDecimal) obj).multiply(deviceProperty.getScalingFactor()).add(deviceProperty.getOffset()).doubleValue();
    }
}
