/*
 * Injector for ConfigurableWorkflowActivity, with a nested Builder that creates one from a given
 * activity instance.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.ui.activities.configurableworkflow.ConfigurableWorkflowActivity;

import dagger.android.AndroidInjector;

public interface ConfigurableWorkflowSubcomponent extends AndroidInjector<ConfigurableWorkflowActivity> {
    interface Builder extends AndroidInjector.Factory<ConfigurableWorkflowActivity> {}
}
