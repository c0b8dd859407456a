/*
 * Injector for MidActivationActivity, with a nested Builder that creates one from a given activity
 * instance.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.ui.activities.mid.activation.MidActivationActivity;

import dagger.android.AndroidInjector;

public interface MidActivationSubcomponent extends AndroidInjector<MidActivationActivity> {

    interface Builder extends AndroidInjector.Factory<MidActivationActivity> {}
}
