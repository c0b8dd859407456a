/*
 * Static hooks called by AppLog's default listener on enable and disable; as shown, neither does
 * any work.
 */
package ch.ergon.android.util;

public final class LogListenerHelper {

    public static void enableListener(AppLog.LogStateListener listener) {
    }

    public static void disableListener(AppLog.LogStateListener listener) {
    }

}
