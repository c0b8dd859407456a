/*
 * Injector for DigitalOwnershipWorkflowActivity, with a nested Builder that creates one from a
 * given activity instance.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.ui.activities.cloud.workflow.DigitalOwnershipWorkflowActivity;

import dagger.android.AndroidInjector;

public interface DigitalOwnershipWorkflowSubcomponent extends AndroidInjector<DigitalOwnershipWorkflowActivity> {
    interface Builder extends AndroidInjector.Factory<DigitalOwnershipWorkflowActivity> {}
}
