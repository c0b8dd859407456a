/*
 * Ties the Bluetooth converter connection to whether the app is in the foreground, using activity
 * lifecycle callbacks that register installs. Each activity start attaches the converter service
 * to that activity and asks for a connection. A counter of started activities detects when the
 * last one stops, and only then is a disconnect requested. Connecting and disconnecting happen
 * only in converter mode and only when bluetoothStatus reports BLE as ready. attachAndConnect runs
 * the same start path for a given activity without the counting.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import ch.evvarix.nfcapp.assistantlog.DeviceCapabilities;
import ch.ergon.android.util.AppLog.TaggedLogger;

public class ConverterConnectionManager {
    private static final TaggedLogger LOG = new TaggedLogger(ConverterConnectionManager.class);

    private final DeviceCapabilities converterMode;
    private final BleRequirementsChecker bluetoothStatus;
    private final BluetoothConverterConnection converterService;

    /**
     * Number of activities between onActivityStarted and onActivityStopped; zero means the app is
     * in the background, and only the callbacks change it.
     */
    private int startedActivityCount = 0;

    public ConverterConnectionManager(DeviceCapabilities converterMode, BleRequirementsChecker bluetoothStatus, BluetoothConverterConnection converterService) {
        this.converterMode = converterMode;
        this.bluetoothStatus = bluetoothStatus;
        this.converterService = converterService;
    }

    private void attachToActivity(Activity activity) {
        // When BLE is not ready, the attach is skipped for this activity and is tried again on the
        // next activity start.
        if (!bluetoothStatus.isBleReady()) {
            LOG.debug("Not attaching converter library to activity because bluetooth is disabled or location service is not available");
        } else {
            LOG.debug("Attaching converter library to activity");
            converterService.attachToActivity(activity);
        }
    }

    private void connectIfNeeded() {
        // Checks run in order: converter mode, then BLE readiness, then whether the chosen
        // converter is already connected. The last check keeps the repeated calls on every
        // activity start from sending a new connection request.
        if (!converterMode.isTagSupported()) {
            LOG.debug("Not connecting to bluetooth converter (not in converter mode)");
        } else if (!bluetoothStatus.isBleReady()) {
            LOG.debug("Not connecting to bluetooth converter because bluetooth is disabled or location service is not available");
        } else {
            // The target converter is whatever converterMode.getProtocolHandler() returns at this
            // moment.
            ConverterInfo converter = converterMode.getProtocolHandler();
            if (!converterService.isConnectedTo(converter)) {
                LOG.debug("Requesting connection to %s", converter);
                converterService.connectToConverter(converter);
            } else {
                LOG.debug("Not connecting to %s because we're already connected", converter);
            }
        }
    }

    /**
     * Attaches before connecting, the same order the start callback uses.
     */
    public void attachAndConnect(Activity activity) {
        attachToActivity(activity);
        connectIfNeeded();
    }

    /**
     * Unlike connectIfNeeded, this does not check whether a connection exists before asking the
     * service to disconnect.
     */
    public void disconnectIfNeeded() {
        if (!converterMode.isTagSupported()) {
            LOG.debug("Not disconnecting from bluetooth converter (not in converter mode)");
        } else if (!bluetoothStatus.isBleReady()) {
            LOG.debug("Not disconnecting from bluetooth converter because bluetooth is disabled or location service is not available");
        } else {
            LOG.debug("Requesting disconnection from bluetooth converter");
            converterService.disconnect();
        }
    }

    /**
     * Register before any activity starts. An activity already started is not counted, so its stop
     * pushes the counter below zero and zero is not reached when the app leaves the foreground.
     */
    public void register(Application application) {
        LOG.debug("Registering activity lifecycle callbacks");
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }


    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            LOG.debug("Activity %s was started", activity.getClass().getSimpleName());
            // Counted before attaching and connecting, so the first start of a session sees the
            // count at 1.
            startedActivityCount += 1;
            attachToActivity(activity);
            if (startedActivityCount == 1) {
                LOG.debug("App came to foreground");
            }
            // Runs on every activity start, not only the first; connectIfNeeded skips converters
            // that are already connected.
            connectIfNeeded();
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            LOG.debug("Activity %s was stopped", activity.getClass().getSimpleName());
            // Moving from activity A to B gives A started (1), B started (2), A stopped (1), so no
            // disconnect happens between screens.
            startedActivityCount -= 1;
            if (startedActivityCount == 0) {
                LOG.debug("App went to background");
                disconnectIfNeeded();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
