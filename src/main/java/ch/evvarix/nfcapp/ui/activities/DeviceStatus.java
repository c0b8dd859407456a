/*
 * Boolean flags for a device's connection, readiness, lock, error, enablement, support and power.
 */
package ch.evvarix.nfcapp.ui.activities;

public interface DeviceStatus {
    boolean isConnected();

    boolean isReady();

    boolean isLocked();

    boolean isError();

    boolean isEnabled();

    boolean isSupported();

    boolean isPowerOn();
}
