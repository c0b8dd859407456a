/*
 * Declares the injector for ShowLogActivity and a Builder that creates one per activity instance.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.ui.activities.ShowLogActivity;

import dagger.android.AndroidInjector;

public interface ShowLogSubcomponent extends AndroidInjector<ShowLogActivity> {

    interface Builder extends AndroidInjector.Factory<ShowLogActivity> {

    }

}
