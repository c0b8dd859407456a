/*
 * Static predicates over a DeviceStatus that each return false whatever they are given. None of
 * them reads its argument, so null is accepted as well.
 */
package ch.evvarix.nfcapp.ui.activities;

/**
 * Default checks for a {@link DeviceStatus}; every check returns {@code false}.
 */
public final class DefaultCapabilityChecks {

    /**
     * Takes the same single-status form as every other check here, so any of them can stand in for
     * another.
     */
    public static boolean isNeverUnlocked(final DeviceStatus cs) {
        return false;
    }

    public static boolean isNeverActive(final DeviceStatus cs) {
        return false;
    }

    public static boolean isNeverReady(final DeviceStatus cs) {
        return false;
    }

    public static boolean isNeverBusy(final DeviceStatus cs) {
        return false;
    }

    public static boolean isNeverFaulty(final DeviceStatus cs) {
        return false;
    }

    public static boolean isNeverPaired(final DeviceStatus cs) {
        return false;
    }

    public static boolean isNeverConnected(final DeviceStatus cs) {
        return false;
    }
}
