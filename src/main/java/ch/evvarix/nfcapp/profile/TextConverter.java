/*
 * Passes STRING device values through unchanged for TEXT upload.
 */
package ch.evvarix.nfcapp.profile;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

final class TextConverter extends Lambda<Object> implements Function2<DeviceProperty, Object, Object> {

    public static final TextConverter INSTANCE = new TextConverter();

    TextConverter() {
        super(2);
    }

    @Override
    public final Object invoke(DeviceProperty deviceProperty, Object obj) {
        Intrinsics.checkNotNullParameter(deviceProperty, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(obj, "value");
        // Returns the same object it received without a cast, so any non-null value is accepted.
        return obj;
    }
}
