/*
 * Declares the injector for TrendingActivity and a Builder that creates one from a given activity
 * instance.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.ui.activities.trending.TrendingActivity;

import dagger.android.AndroidInjector;

public interface TrendingSubcomponent extends AndroidInjector<TrendingActivity> {

    interface Builder extends AndroidInjector.Factory<TrendingActivity> {

    }

}
