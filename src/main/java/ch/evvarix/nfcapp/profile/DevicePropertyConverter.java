/*
 * Converts a raw device value into the form used for cloud upload, choosing the converter by the
 * pair of the property's device type and its cloud upload type. The static table holds seven such
 * pairs. isConvertible reports whether a pair is in the table, and convert applies the matching
 * converter or throws, so callers can check isConvertible first to avoid that exception.
 */
package ch.evvarix.nfcapp.profile;

import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DevicePropertyConverter {

    /**
     * Lookups depend on Pair value equality, so a newly built pair of the same two enums finds the
     * entry. For example, (INTEGER, REAL) selects scaling, while (REAL, INT) has no entry.
     */
    private static final Map<Pair<PropertyType, BaseType>, Function2<DeviceProperty, Object, Object>> converters =
            MapsKt.mapOf(
                    TuplesKt.to(TuplesKt.to(PropertyType.INTEGER, BaseType.REAL), ScaledRealConverter.INSTANCE),
                    TuplesKt.to(TuplesKt.to(PropertyType.REAL, BaseType.REAL), RealConverter.INSTANCE),
                    TuplesKt.to(TuplesKt.to(PropertyType.INTEGER, BaseType.BOOL), BoolConverter.INSTANCE),
                    TuplesKt.to(TuplesKt.to(PropertyType.INTEGER, BaseType.INT), IntConverter.INSTANCE),
                    TuplesKt.to(TuplesKt.to(PropertyType.INTEGER, BaseType.TEXT), IntTextConverter.INSTANCE),
                    TuplesKt.to(TuplesKt.to(PropertyType.STRING, BaseType.TEXT), TextConverter.INSTANCE),
                    TuplesKt.to(TuplesKt.to(PropertyType.SERIAL, BaseType.TEXT), SerialConverter.INSTANCE)
            );

    public static final ConverterCompanion Companion = new ConverterCompanion(null);

    public boolean isConvertible(PropertyType livePropertyType, BaseType cloudPropertyType) {
        Intrinsics.checkNotNullParameter(livePropertyType, "from");
        Intrinsics.checkNotNullParameter(cloudPropertyType, "to");
        return converters.containsKey(new Pair<>(livePropertyType, cloudPropertyType));
    }

    public Object convert(DeviceProperty deviceProperty, Object deviceValue) {
        Intrinsics.checkNotNullParameter(deviceProperty, "deviceProperty");
        Intrinsics.checkNotNullParameter(deviceValue, "deviceValue");
        // Builds the key the same way as isConvertible, but takes both types from the property
        // instead of from arguments.
        Function2<DeviceProperty, Object, Object> converter = converters.get(TuplesKt.to(deviceProperty.getType(), deviceProperty.getCloudUploadType()));

        if (converter != null) {
            return converter.invoke(deviceProperty, deviceValue);
        }
        // Reached for any type pair outside the table; the message names the property id and both
        // types.
        throw new IllegalStateException("Property " + deviceProperty.getDevicePropertyId() + " : CloudUploadType " + deviceProperty.getCloudUploadType() + " incompatible with propertyType " + deviceProperty.getType() );
    }

    /**
     * Holds no members.
     */
    public static final class ConverterCompanion {
        private ConverterCompanion() {
        }

        public ConverterCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
