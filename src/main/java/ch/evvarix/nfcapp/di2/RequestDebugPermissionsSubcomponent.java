/*
 * Injector for RequestDebugPermissionsActivity, with a nested Builder that creates one from a
 * given activity instance.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.ui.activities.RequestDebugPermissionsActivity;

import dagger.android.AndroidInjector;

public interface RequestDebugPermissionsSubcomponent extends AndroidInjector<RequestDebugPermissionsActivity> {
    interface Builder extends AndroidInjector.Factory<RequestDebugPermissionsActivity> {}
}
