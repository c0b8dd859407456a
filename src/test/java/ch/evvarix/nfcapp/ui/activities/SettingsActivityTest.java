/*
 * Drives the settings screen as a user would and checks what reaches the app's stored preferences:
 * a chosen pressure unit, and a custom MP login password typed into the hex dialog. Both tests
 * build the real SettingsActivity and reach preferences through its settingsFragment by key.
 */
package ch.evvarix.nfcapp.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.Preference;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import ch.evvarix.nfcapp.devcom.impl.MpLogin;
import ch.evvarix.nfcapp.di.component.AppParts;
import ch.evvarix.nfcapp.profile.Unit;
import de.trox.flowcheck.R;

@RunWith(ManifestAppTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void choosingAUnitStoresItForTheApp() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListPreference pressure = (ListPreference) activity.settingsFragment.findPreference(Unit.UnitCategory.PRESSURE.name());

        // what the list does when the user picks its last entry
        CharSequence[] values = pressure.getEntryValues();
        String chosen = values[values.length - 1].toString();
        // A ListPreference stores a picked value only when its change listener returns true, so
        // the test keeps that order and a refused value leaves nothing stored.
        if (pressure.getOnPreferenceChangeListener().onPreferenceChange(pressure, chosen)) {
            pressure.setValue(chosen);
        }

        // The entry values are expected to be Unit constant names; valueOf throws
        // IllegalArgumentException for any other string.
        Unit unit = Unit.valueOf(chosen);
        assertEquals(unit, activity.applicationPreferences.convertUnit(Unit.UnitCategory.PRESSURE));
        assertEquals(unit.getDisplayName().getTranslation(activity.getResources()), pressure.getSummary());
    }

    @Test
    public void theMpPasswordTakesHexDigitsOnly() {
        // Expert mode is switched on before the screen is built, so the screen starts with it
        // already set.
        AppParts.applicationPreferences().setExpertModeEnabled(true);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference password = activity.settingsFragment.findPreference("ch.evvarix.nfcapp.mp_login_custom_pwd");
        password.getOnPreferenceClickListener().onPreferenceClick(password);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.hexString);

        // typed as the keyboard does: letters other than a-f are refused
        field.onCreateInputConnection(new EditorInfo()).commitText("GHIJKLMN", 1);
        // All eight letters lie outside a-f, so nothing is kept and the OK button stays disabled
        // on the empty field.
        assertEquals("", field.getText().toString());
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

        field.onCreateInputConnection(new EditorInfo()).commitText("00ab19Cd", 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before the stored channel is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The stored login holds the text exactly as typed, upper-case C included.
        assertEquals(new MpLogin("00ab19Cd"), AppParts.applicationPreferences().getCommunicationChannel());
        assertEquals(activity.getString(R.string.settings_mp_login_pwd_pwd_set_summary), password.getSummary());
    }
}
