/*
 * Injector for AssistantScanActivity. Its nested Builder is the AndroidInjector.Factory that
 * creates this injector from an activity.
 */
package ch.evvarix.nfcapp.di.wiring;

import ch.evvarix.nfcapp.ui.activities.AssistantScanActivity;

import dagger.android.AndroidInjector;

public interface AssistantScanSubcomponent extends AndroidInjector<AssistantScanActivity> {

    interface Builder extends AndroidInjector.Factory<AssistantScanActivity> {
    }
}
