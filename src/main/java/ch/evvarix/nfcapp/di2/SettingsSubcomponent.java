/*
 * Declares the injector for SettingsActivity and a Builder that creates one per activity instance.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.ui.activities.SettingsActivity;

import dagger.android.AndroidInjector;

public interface SettingsSubcomponent extends AndroidInjector<SettingsActivity> {

    interface Builder extends AndroidInjector.Factory<SettingsActivity> {

    }

}
