/*
 * Static setters that assign ApplicationPreferences to ShowLogActivity's prefs field and SafTools
 * to its safTools field, without checks; both must run before the activity uses these fields.
 */
package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.ergon.android.util.saf.SafTools;


public final class ShowLogActivity_MembersInjector {
    public static void injectPreferences(ShowLogActivity instance, ApplicationPreferences preferences) {
        instance.prefs = preferences;
    }

    public static void injectSafTools(ShowLogActivity instance, SafTools safTools) {
        instance.safTools = safTools;
    }
}
