/*
 * Injector for ConfigurationActivity, with a nested Builder that creates one from a given activity
 * instance.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.ui.activities.ConfigurationActivity;

import dagger.android.AndroidInjector;

public interface ConfigurationSubcomponent extends AndroidInjector<ConfigurationActivity> {
    interface Builder extends AndroidInjector.Factory<ConfigurationActivity> {}
}
