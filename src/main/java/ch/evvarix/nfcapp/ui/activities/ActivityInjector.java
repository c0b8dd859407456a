/*
 * Copies an ApplicationPreferences, a Lazy<ConfigurationUi> and an InputMethodManager into the
 * matching fields of a BaseConfigurationActivity. The constructor captures the three values once,
 * and injectMembers hands them to the three static setters. Each setter can also be called on its
 * own to set one field, and each call overwrites whatever that field held.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.view.inputmethod.InputMethodManager;

import ch.evvarix.nfcapp.application.ApplicationPreferences;

import dagger.Lazy;
import dagger.MembersInjector;

/**
 * Writes the three injected fields into BaseConfigurationActivity in a fixed order.
 */
public final class ActivityInjector implements MembersInjector<BaseConfigurationActivity> {

    /**
     * Writes the values captured by the constructor, so calling it again on the same activity
     * assigns the same objects again.
     */
    @Override
    public void injectMembers(BaseConfigurationActivity instance) {
        injectPreferences3(instance, this.preferences3);
        injectModelProvider(instance, this.modelProvider);
        injectInputMethodManager(instance, this.inputMethodManager);
    }

    public static void injectPreferences3(BaseConfigurationActivity activity, ApplicationPreferences applicationPreferences) {
        activity.preferences3 = applicationPreferences;
    }

    /**
     * The Lazy is stored as is, so ConfigurationUi is only built on its first get.
     */
    public static void injectModelProvider(BaseConfigurationActivity activity, Lazy<ConfigurationUi> updateHandler) {
        activity.modelProvider = updateHandler;
    }

    public static void injectInputMethodManager(BaseConfigurationActivity activity, InputMethodManager inputMethodManager) {
        activity.inputMethodManager = inputMethodManager;
    }

    private final Lazy<ConfigurationUi> modelProvider;

    private final InputMethodManager inputMethodManager;

    private final ApplicationPreferences preferences3;

    /**
     * The fields are final, so one injector always supplies the same three objects to every
     * activity it is used on.
     */
    public ActivityInjector(Lazy<ConfigurationUi> modelProvider, InputMethodManager inputMethodManager, ApplicationPreferences preferences3){
            this.modelProvider = modelProvider;
            this.inputMethodManager = inputMethodManager;
            this.preferences3 = preferences3;
}
}
