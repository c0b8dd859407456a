/*
 * Declares the injector for ResetAndRestartActivity and a Builder that creates one from an
 * activity instance.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.ui.activities.resetandrestart.ResetAndRestartActivity;

import dagger.android.AndroidInjector;

public interface ResetAndRestartSubcomponent extends AndroidInjector<ResetAndRestartActivity> {

    interface Builder extends AndroidInjector.Factory<ResetAndRestartActivity> {

    }

}
