/*
 * Starts AssistantScanActivity under Robolectric with a converter object and a radio that carries
 * its Bluetooth traffic. Before the activity starts, the converter's address and name are saved in
 * the application preferences, so the scan screen connects to that converter. radio.await lets the
 * radio and the main looper run until a condition holds, and the tests use it in place of fixed
 * waits. Two tests go through updateFromTheScanScreen and then check the converter's versions. The
 * third places a tag device on the converter and follows the started ConfigurationActivity to the
 * texts it shows.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import at.cisc.gatewaycommunicationlibrary.standin.StandInConverter;
import at.cisc.gatewaycommunicationlibrary.standin.StandInConverterRadio;

import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import ch.evvarix.nfcapp.di.component.AppParts;
import ch.evvarix.nfcapp.ui.activities.AssistantScanActivity;
import ch.evvarix.nfcapp.ui.activities.ConfigurationActivity;
import ch.evvarix.nfcapp.ui.activities.ScanActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.device.NtagFieldDevice;

/**
 * The scan screen, started with the chosen converter, connects to it and reads the device placed on
 * it; for an outdated converter it asks for the update, and its firmware update controller
 * updates it on the background executor (a converter on legacy firmware takes the legacy image
 * format); the restarted converter is connected again.
 */
@RunWith(ManifestAppTestRunner.class)
@ManifestAppTestRunner.BleDevice
public class ConverterScanScreenTest {

    @Test
    public void outdatedConverterIsUpdatedFromTheScanScreenAndConnectedAgain() throws Exception {
        // Both the firmware and the BLE version given here are older than the current ones, so
        // both are expected to change.
        StandInConverter converter = new StandInConverter("00:11:22:33:44:53", "ZIPBN 0053", 70, "1.1.5", "2.1.1.0,0.9.0");
        StandInConverterRadio radio = updateFromTheScanScreen(converter);

        assertEquals(StandInConverter.CURRENT_BLE, converter.getBleVersion());
        assertEquals(StandInConverter.CURRENT_FIRMWARE, converter.getFirmwareVersion());
        // the converter restarts with the new software and the app connects to it again
        int links = shadowOf(converter.getDevice()).getBluetoothGatts().size();
        // The wait ends only when a new GATT link exists and the app's converter connection
        // reports connected.
        radio.await(() -> shadowOf(converter.getDevice()).getBluetoothGatts().size() > links && AppParts.bluetoothConverterConnection().isConnected());
    }

    @Test
    public void legacyConverterFirmwareIsUpdatedFromTheScanScreen() throws Exception {
        // The BLE version is already current, so only the firmware is checked afterwards.
        StandInConverter converter = new StandInConverter("00:11:22:33:44:55", "ZIPBN 0055", 70, "1.0.9", StandInConverter.CURRENT_BLE);
        updateFromTheScanScreen(converter);

        assertEquals(StandInConverter.CURRENT_FIRMWARE, converter.getFirmwareVersion());
    }

    /** The scan screen, started with the chosen converter, asks for its update; the user agrees and it is done. */
    private static StandInConverterRadio updateFromTheScanScreen(StandInConverter converter) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInConverterRadio radio = new StandInConverterRadio(app, converter);
        // This must happen before the activity starts, because the scan screen connects to the
        // converter saved here.
        AppParts.applicationPreferences().setBluetoothConverter(new ConverterInfo(converter.getDevice().getAddress(), converter.getName()));

        // The scan intent is pointed at AssistantScanActivity explicitly through setClassName.
        Intent intent = ScanActivity.createScanIntent().setClassName(app, AssistantScanActivity.class.getName());
        Robolectric.buildActivity(AssistantScanActivity.class, intent).setup();
        // With null as the previous dialog, any showing AlertDialog ends the wait.
        AlertDialog request = await(radio, null);
        assertEquals(app.getString(de.trox.flowcheck.R.string.firmware_update_required_title), title(request));

        // Clicking the positive button stands for the user agreeing to the update, which starts
        // it.
        request.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Passing the request dialog makes the wait skip it and end only when the next dialog
        // shows.
        AlertDialog done = await(radio, request);
        assertEquals(app.getString(de.trox.flowcheck.R.string.firmware_update_successful_title), title(done));
        return radio;
    }

    @Test
    public void deviceOnTheConverterIsReadByTheScanScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInConverter converter = new StandInConverter("00:11:22:33:44:54", "ZIPBN 0054", 70, StandInConverter.CURRENT_FIRMWARE, StandInConverter.CURRENT_BLE);
        StandInConverterRadio radio = new StandInConverterRadio(app, converter);
        AppParts.applicationPreferences().setBluetoothConverter(new ConverterInfo(converter.getDevice().getAddress(), converter.getName()));
        NtagFieldDevice device = new NtagFieldDevice(new byte[]{0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x67});
        // The tag is placed before the activity starts, so it is already present when the screen
        // connects.
        converter.placeTag(StandInConverterRadio.fieldDevice('N', device));

        Intent intent = ScanActivity.createScanIntent().setClassName(app, AssistantScanActivity.class.getName());
        AssistantScanActivity scan = Robolectric.buildActivity(AssistantScanActivity.class, intent).setup().get();
        // A one-element array lets the lambda hand the started intent out, because a lambda cannot
        // assign a local variable.
        Intent[] started = new Intent[1];
        // The wait ends when the scan screen has read the device and started its next activity.
        radio.await(() -> (started[0] = shadowOf(scan).getNextStartedActivity()) != null);
        Intent next = started[0];
        assertEquals(ConfigurationActivity.class.getName(), next.getComponent().getClassName());
        ConfigurationActivity configuration = Robolectric.buildActivity(ConfigurationActivity.class, next).setup().get();
        // 420 is the value that the device's data block holds at bytes 19 and 20, as read in
        // NfcCachedDeviceTest.
        assertTrue(texts(configuration.getWindow().getDecorView()).contains("420"));
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only visible TextViews count, so hidden views never contribute text.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        // The loop condition checks for ViewGroup on every pass, so a leaf view skips the loop and
        // the tree is walked depth-first.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static String title(AlertDialog dialog) {
        // The title is read from the view with AppCompat's alertTitle id.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** Lets the radio advertise and the main looper run until a dialog other than the given one shows. */
    private static AlertDialog await(StandInConverterRadio radio, AlertDialog previous) throws InterruptedException {
        radio.await(() -> {
            android.app.Dialog latest = ShadowDialog.getLatestDialog();
            // previous is compared by identity, and the isShowing check skips a dialog that was
            // already dismissed.
            return latest instanceof AlertDialog && latest != previous && latest.isShowing();
        });
        // The dialog is looked up again once the condition holds, so the dialog returned is the
        // one that ended the wait.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
