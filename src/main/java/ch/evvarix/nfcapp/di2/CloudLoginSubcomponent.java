/*
 * Injector for CloudLoginActivity, with a nested Builder that creates one from a given activity
 * instance.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity;

import dagger.android.AndroidInjector;

public interface CloudLoginSubcomponent extends AndroidInjector<CloudLoginActivity> {
    interface Builder extends AndroidInjector.Factory<CloudLoginActivity> {}
}
