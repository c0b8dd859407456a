/*
 * Builds a new FirmwareUpdateController for the scan screen from the activity, Bluetooth converter
 * connection and executor; it holds no state, so each call gives a fresh controller.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.devcom.impl.converter.BluetoothConverterConnection;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;
import ch.evvarix.nfcapp.ui.activities.ScanActivity;

import java.util.concurrent.Executor;

public class ScanModule {

    FirmwareUpdateController provideFirmwareUpdateController(ScanActivity activity, BluetoothConverterConnection converterManager, Executor executor) {
        return new FirmwareUpdateController(activity, converterManager, executor);
    }

}
