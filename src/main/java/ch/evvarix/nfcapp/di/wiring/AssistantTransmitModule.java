/*
 * Builds a new FirmwareUpdateController for AssistantTransmitActivity from the activity, a
 * Bluetooth converter connection and the main executor.
 */
package ch.evvarix.nfcapp.di.wiring;

import ch.evvarix.nfcapp.devcom.impl.converter.BluetoothConverterConnection;
import ch.evvarix.nfcapp.ui.activities.AssistantTransmitActivity;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;

import java.util.concurrent.Executor;

public class AssistantTransmitModule {

    FirmwareUpdateController createFirmwareUpdateController(AssistantTransmitActivity activity,
        BluetoothConverterConnection connection, Executor mainExecutor) {
        // Returns a fresh controller on each call, never null.
        return new FirmwareUpdateController(activity, connection, mainExecutor);
    }
}
