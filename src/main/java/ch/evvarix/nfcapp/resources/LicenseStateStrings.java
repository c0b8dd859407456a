/*
 * Copies string resource ids from the generated R class into named int constants, grouped by the
 * screen or dialog that uses them. The values are ids, not text, so callers resolve them with
 * getString or setText.
 */
package ch.evvarix.nfcapp.resources;

import de.trox.flowcheck.R;

/**
 * Texts of screen titles and of the NFC, Bluetooth, location and file sharing dialogs.
 */
public final class LicenseStateStrings {
    /**
     * Tab and header titles, one for each of the five screen layouts that also have an icon in
     * StatusResourceIds.
     */
    public static final int titleMain = R.string.screen_title_main;
    public static final int titleConfiguration = R.string.screen_title_configuration;
    public static final int titleDiagnosis = R.string.screen_title_diagnosis;
    public static final int titleAdvancedOperations = R.string.screen_title_advanced_operations;
    public static final int titleDeviceValues = R.string.screen_title_device_values;

    /**
     * Dialog texts for a device that has no NFC or has NFC switched off. The variant with an
     * alternative, the settings label and the close label each have their own id.
     */
    public static final int nfcUnavailableTitle = R.string.nfc_unavailable_title;
    public static final int nfcUnavailableMessage = R.string.nfc_unavailable_message;
    public static final int nfcUnavailableWithAlternativeMessage = R.string.nfc_unavailable_with_alternative_message;
    public static final int nfcDisabledTitle = R.string.nfc_disabled_title;
    public static final int nfcDisabledMessage = R.string.nfc_disabled_message;
    public static final int nfcSettingsLabel = R.string.nfc_settings_label;
    public static final int closeLabel = R.string.button_close;

    /**
     * Title and message shown when no installed app can open a file.
     */
    public static final int title = R.string.no_app_to_open_file_title;
    public static final int message = R.string.no_app_to_open_file_message;

    /**
     * Bluetooth and location dialog texts. POSITIVE_BUTTON holds the settings button label, and
     * SWITCH_TO_NFC_BUTTON holds the label for switching to NFC.
     */
    public static final int BLUETOOTH_DISABLED_TITLE = R.string.bluetooth_disabled_title;
    public static final int BLUETOOTH_DISABLED_MESSAGE = R.string.bluetooth_disabled_message;
    public static final int LOCATION_TITLE = R.string.location_title;
    public static final int LOCATION_PERMISSION_MESSAGE = R.string.location_permission_message;
    public static final int LOCATION_DISABLED_MESSAGE = R.string.location_disabled_message;
    public static final int POSITIVE_BUTTON = R.string.button_settings;
    public static final int SWITCH_TO_NFC_BUTTON = R.string.button_switch_to_nfc;

    private LicenseStateStrings() {
    }
}
