/*
 * Declares the injector for SplashScreenActivity and a Builder that creates one from a given
 * activity instance.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.ui.activities.SplashScreenActivity;

import dagger.android.AndroidInjector;

public interface SplashScreenSubcomponent extends AndroidInjector<SplashScreenActivity> {

    interface Builder extends AndroidInjector.Factory<SplashScreenActivity> {

    }

}
