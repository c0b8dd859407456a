/*
 * Guesses whether the app runs on an emulator by matching Build fields against known emulator
 * values, returning true at the first match.
 */
package ch.ergon.android.util;

import android.os.Build;

public final class EmulatorDetector {
    public static boolean isEmulator() {
        if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")) {
            return true;
        }

        if (Build.MODEL.contains("google_sdk") ||
            Build.MODEL.contains("Emulator") ||
            Build.MODEL.contains("Android SDK built for x86") ||
            Build.MODEL.startsWith("sdk_gphone") ||
            Build.MODEL.equals("sdk_gphone_x86_64") ||
            Build.MODEL.contains("x86 phone")) {
            return true;
        }

        if (Build.MANUFACTURER.contains("Genymotion")) {
            return true;
        }
        // Brand and device must both start with "generic"; either one alone is not enough.
        if (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) {
            return true;
        }
        if ("google_sdk".equals(Build.PRODUCT)) {
            return true;
        }
        return false;
    }
}
