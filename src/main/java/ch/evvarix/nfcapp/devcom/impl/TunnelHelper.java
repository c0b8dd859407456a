/*
 * Both methods ignore their argument: reset does nothing and isEnabled always returns false.
 */
package ch.evvarix.nfcapp.devcom.impl;

public final class TunnelHelper {

    public static void reset(DeviceSession session) {
    }

    public static boolean isEnabled(DeviceSession session) {
        return false;
    }
}
