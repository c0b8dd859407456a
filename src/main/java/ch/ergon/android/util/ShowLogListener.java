/*
 * AppLog state listener installed by LogSettingsController. onEnable asks ShowLogActivity to open
 * the error log, and onDisable asks it to open the profile error log, both with the stored context
 * and preferences.
 */
package ch.ergon.android.util;

import android.content.Context;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.ui.activities.ShowLogActivity;

public final class ShowLogListener implements AppLog.LogStateListener {
    final Context context;
    final ApplicationPreferences preferences;

    ShowLogListener(Context context, ApplicationPreferences applicationPreferences) {
        this.context = context;
        this.preferences = applicationPreferences;
    }

    @Override
    public void onEnable() {
        ShowLogActivity.Companion.openErrorLog(this.context, this.preferences);
    }

    @Override
    public void onDisable() {
        ShowLogActivity.Companion.openProfileErrorLog(this.context, this.preferences);
    }
}
