/*
 * Declares the injector for ScanActivity and a Builder that creates one per activity instance.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.ui.activities.ScanActivity;

import dagger.android.AndroidInjector;

public interface ScanSubcomponent extends AndroidInjector<ScanActivity> {

    interface Builder extends AndroidInjector.Factory<ScanActivity> {

    }

}
