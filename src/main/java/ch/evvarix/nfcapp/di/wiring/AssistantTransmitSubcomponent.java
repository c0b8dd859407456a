/*
 * Injector for AssistantTransmitActivity. Its nested Builder is the AndroidInjector.Factory that
 * creates this injector from an activity.
 */
package ch.evvarix.nfcapp.di.wiring;

import ch.evvarix.nfcapp.ui.activities.AssistantTransmitActivity;

import dagger.android.AndroidInjector;

public interface AssistantTransmitSubcomponent extends AndroidInjector<AssistantTransmitActivity> {

    interface Builder extends AndroidInjector.Factory<AssistantTransmitActivity> {
    }
}
