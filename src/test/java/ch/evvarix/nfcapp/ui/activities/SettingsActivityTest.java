package ch.evvarix.nfcapp.ui.activities;

import static org.junit.Assert.assertEquals;

import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import ch.evvarix.nfcapp.profile.Unit;

@RunWith(ManifestAppTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void choosingAUnitStoresItForTheApp() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListPreference pressure = (ListPreference) activity.settingsFragment.findPreference(Unit.UnitCategory.PRESSURE.name());

        // what the list does when the user picks its last entry
        CharSequence[] values = pressure.getEntryValues();
        String chosen = values[values.length - 1].toString();
        if (pressure.getOnPreferenceChangeListener().onPreferenceChange(pressure, chosen)) {
            pressure.setValue(chosen);
        }

        Unit unit = Unit.valueOf(chosen);
        assertEquals(unit, activity.applicationPreferences.convertUnit(Unit.UnitCategory.PRESSURE));
        assertEquals(unit.getDisplayName().getTranslation(activity.getResources()), pressure.getSummary());
    }
}
