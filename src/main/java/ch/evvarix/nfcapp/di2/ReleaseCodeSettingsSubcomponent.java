/*
 * Injector for ReleaseCodeSettingsActivity, with a nested Builder that creates one from a given
 * activity instance.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.ui.activities.ReleaseCodeSettingsActivity;

import dagger.android.AndroidInjector;

public interface ReleaseCodeSettingsSubcomponent extends AndroidInjector<ReleaseCodeSettingsActivity> {
    interface Builder extends AndroidInjector.Factory<ReleaseCodeSettingsActivity> {}
}
