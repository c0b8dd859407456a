/*
 * Injector for ConnectionSettingsActivity, with a nested Builder that creates one from a given
 * activity instance.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.ui.activities.ConnectionSettingsActivity;

import dagger.android.AndroidInjector;

public interface ConnectionSettingsSubcomponent extends AndroidInjector<ConnectionSettingsActivity> {
    interface Builder extends AndroidInjector.Factory<ConnectionSettingsActivity> {}
}
