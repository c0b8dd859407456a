/*
 * Declares the injector for ShowReportsActivity and a Builder that creates one from a given
 * activity instance.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.ui.activities.reports.ShowReportsActivity;

import dagger.android.AndroidInjector;

public interface ShowReportsSubcomponent extends AndroidInjector<ShowReportsActivity> {

    interface Builder extends AndroidInjector.Factory<ShowReportsActivity> {

    }

}
