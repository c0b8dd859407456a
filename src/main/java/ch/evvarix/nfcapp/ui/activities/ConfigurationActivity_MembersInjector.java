/*
 * Static setters that copy dependencies into fields of a ConfigurationActivity. Each method
 * assigns its argument to one field without checks, so injection must finish before the activity
 * reads those fields. The field names differ from the parameter names: preferences go into
 * preferences4 and the exporter into shareHelper.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.view.inputmethod.InputMethodManager;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.ui.parts.ConfigurationExporter;


public final class ConfigurationActivity_MembersInjector {
    public static void injectPreferences(ConfigurationActivity instance, ApplicationPreferences applicationPreferences) {
        instance.preferences4 = applicationPreferences;
    }

    public static void injectConfigurableMenuHelper(ConfigurationActivity instance, ConfigurableMenuHelper configurableMenuHelper) {
        instance.configurableMenuHelper = configurableMenuHelper;
    }

    public static void injectInputMethodManager(ConfigurationActivity instance, InputMethodManager inputMethodManager) {
        instance.inputMethodManager = inputMethodManager;
    }

    public static void injectConfigurationExporter(ConfigurationActivity instance, ConfigurationExporter configurationExporter) {
        instance.shareHelper = configurationExporter;
    }

    /**
     * Stored as dagger.Lazy, so the ConfigurationUi is created only on the first get() call.
     */
    public static void injectModelProvider(ConfigurationActivity instance, dagger.Lazy<ConfigurationUi> modelProvider) {
        instance.modelProvider = modelProvider;
    }
}
