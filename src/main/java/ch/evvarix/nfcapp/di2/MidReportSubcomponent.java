/*
 * Injector for MidReportActivity, with a nested Builder that creates one from a given activity
 * instance.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.ui.activities.mid.report.MidReportActivity;

import dagger.android.AndroidInjector;

public interface MidReportSubcomponent extends AndroidInjector<MidReportActivity> {
    interface Builder extends AndroidInjector.Factory<MidReportActivity> {}
}
