/*
 * Stateless checks on the Android release and the device maker, reached through the single
 * INSTANCE.
 */
package ch.evvarix.nfcapp.application;

import android.os.Build;

import kotlin.text.StringsKt;

public final class DeviceChecks {
    public static final DeviceChecks INSTANCE = new DeviceChecks();

    private DeviceChecks() {
    }

    // API levels 26 and 27
    public final boolean isAndroidOreo() {
        int i = Build.VERSION.SDK_INT;
        return i == 26 || i == 27;
    }

    public final boolean isSamsung() {
        // The third argument, true, makes the comparison ignore case, so "Samsung" also matches.
        return StringsKt.equals(Build.MANUFACTURER, "samsung", true);
    }
}
