/*
 * Injector for CalibrationActivity, with a nested Builder that creates one from a given activity
 * instance.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.ui.activities.CalibrationActivity;

import dagger.android.AndroidInjector;

public interface CalibrationActivitySubcomponent extends AndroidInjector<CalibrationActivity> {

    interface Builder extends AndroidInjector.Factory<CalibrationActivity> {}
}
