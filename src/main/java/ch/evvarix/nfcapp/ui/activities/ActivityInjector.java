package ch.evvarix.nfcapp.ui.activities;

import android.view.inputmethod.InputMethodManager;

import ch.evvarix.nfcapp.application.ApplicationPreferences;

import dagger.Lazy;
import dagger.MembersInjector;

/**
 * Writes the three injected fields into SettingsActivity2 in a fixed order.
 */
public final class ActivityInjector implements MembersInjector<SettingsActivity2> {

    @Override
    public void injectMembers(SettingsActivity2 instance) {
        injectPreferences3(instance, this.preferences3);
        injectModelProvider(instance, this.modelProvider);
        injectInputMethodManager(instance, this.inputMethodManager);
    }

    public static void injectPreferences3(SettingsActivity2 activity, ApplicationPreferences applicationPreferences) {
        activity.preferences3 = applicationPreferences;
    }

    /**
     * The Lazy is stored as is, so UpdateHandler is only built on its first get.
     */
    public static void injectModelProvider(SettingsActivity2 activity, Lazy<UpdateHandler> updateHandler) {
        activity.modelProvider = updateHandler;
    }

    public static void injectInputMethodManager(SettingsActivity2 activity, InputMethodManager inputMethodManager) {
        activity.inputMethodManager = inputMethodManager;
    }

    private final Lazy<UpdateHandler> modelProvider;

    private final InputMethodManager inputMethodManager;

    private final ApplicationPreferences preferences3;

    /**
     * The constructor stores each dependency, and injectMembers passes that same instance to every
     * activity.
     */
    public ActivityInjector(Lazy<UpdateHandler> modelProvider, InputMethodManager inputMethodManager, ApplicationPreferences preferences3){
            this.modelProvider = modelProvider;
            this.inputMethodManager = inputMethodManager;
            this.preferences3 = preferences3;
}
}
