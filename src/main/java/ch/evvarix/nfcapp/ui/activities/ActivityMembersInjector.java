/*
 * Static setters that each write one dependency into a field of a given NfcBaseActivity, one
 * method per field. Each is a plain assignment with no null check and no required order. A null
 * argument is stored as given, and a second call for the same field replaces the earlier value.
 * Fields are named after the setter, except where noted.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.os.Vibrator;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.assistantlog.NfcConnection;
import ch.evvarix.nfcapp.devcom.impl.converter.BluetoothConverterConnection;
import ch.evvarix.nfcapp.devcom.impl.converter.BleRequirementsChecker;
import ch.evvarix.nfcapp.devcom.impl.converter.ConverterConnectionManager;
import ch.evvarix.nfcapp.e.CompatibilityNotice;
import ch.evvarix.nfcapp.profile.DeviceProfileLoader;
import ch.evvarix.nfcapp.update.VibrationTask;


public final class ActivityMembersInjector {

    public static void injectPermissionRequester(NfcBaseActivity activity, ConverterConnectionManager permissionRequester) {
        activity.permissionRequester = permissionRequester;
    }

    public static void injectConnection(NfcBaseActivity activity, BluetoothConverterConnection connection) {
        activity.connection = connection;
    }

    /**
     * The FirmwareUpdateController lands in the field named usbHelper, so code that reads
     * usbHelper gets this controller.
     */
    public static void injectFirmwareUpdateController(NfcBaseActivity activity, FirmwareUpdateController firmwareUpdateController) {
        activity.usbHelper = firmwareUpdateController;
    }

    public static void injectScanner(NfcBaseActivity activity, BleRequirementsChecker scanner) {
        activity.scanner = scanner;
    }

    /**
     * A CloudStateUiHandler is what settingsStore holds, even though the field name suggests a
     * store.
     */
    public static void injectSettingsStore(NfcBaseActivity activity, CloudStateUiHandler settingsStore) {
        activity.settingsStore = settingsStore;
    }

    public static void injectConverterInfo(NfcBaseActivity activity, NfcConnection converterInfo) {
        activity.converterInfo = converterInfo;
    }

    public static void injectProfileManager(NfcBaseActivity activity, DeviceProfileLoader profileManager) {
        activity.profileManager = profileManager;
    }

    /**
     * The preferences are written to the field preferences2, whose name differs from this setter's
     * name.
     */
    public static void injectPreferences(NfcBaseActivity activity, ApplicationPreferences preferences) {
        activity.preferences2 = preferences;
    }

    public static void injectWarnings(NfcBaseActivity activity, CompatibilityNotice warnings) {
        activity.warnings = warnings;
    }

    public static void injectNfcSettings(NfcBaseActivity activity, VibrationTask nfcSettings) {
        activity.nfcSettings = nfcSettings;
    }

    /**
     * The Vibrator is assigned as passed, so the activity holds whichever instance the caller
     * supplies.
     */
    public static void injectVibrator(NfcBaseActivity activity, Vibrator vibrator) {
        activity.vibrator = vibrator;
    }
}
