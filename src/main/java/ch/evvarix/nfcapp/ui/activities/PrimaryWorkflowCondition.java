/*
 * Button action handler tied to one configurable workflow, named by displayParameterName.
 * isAvailable takes the UI profile for the original configuration's device profile and finds the
 * first workflow with that name, then reports whether its button is marked primary. perform starts
 * the named workflow for a result from the given activity. The edited configuration is only
 * null-checked and never read.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.app.Activity;

import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.ui.ConfigurableWorkflowConfiguration;
import ch.evvarix.nfcapp.model.ui.DisplayParameter;
import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.profile.DeviceProfileLoader;
import ch.evvarix.nfcapp.ui.activities.configurableworkflow.ConfigurableWorkflowNavigator;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

/**
 * Condition to allow the execution of one of the button links
 * when marked as primary workflow
 */
final class PrimaryWorkflowCondition implements DisplayParameter.ButtonActionHandler {
    private final DeviceProfileLoader profileFactory;
    private final String displayParameterName;

    public PrimaryWorkflowCondition(DeviceProfileLoader profileFactory, String displayParameterName) {
        Intrinsics.checkNotNullParameter(profileFactory, "profileFactory");
        Intrinsics.checkNotNullParameter(displayParameterName, "displayParameterName");
        this.profileFactory = profileFactory;
        this.displayParameterName = displayParameterName;
    }

    @Override
    public boolean isAvailable(Activity activity, Configuration originalConfiguration, Configuration editedConfiguration) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(originalConfiguration, "originalConfiguration");
        Intrinsics.checkNotNullParameter(editedConfiguration, "editedConfiguration");
        DeviceProfile deviceProfile = originalConfiguration.getDeviceProfile();
        // The device profile must be non-null, or this check throws before any lookup.
        Intrinsics.checkNotNullExpressionValue(deviceProfile, "originalConfiguration.deviceProfile");
        Iterable<ConfigurableWorkflowConfiguration> workflows = profileFactory.getUiProfile(deviceProfile).getConfigurableWorkflows();
        Intrinsics.checkNotNullExpressionValue(workflows, "profileFactory.getMatchi…le).configurableWorkflows");
        Iterator iterator = workflows.iterator();

        ConfigurableWorkflowConfiguration match;
        // Linear search that stops at the first workflow with an equal name. If none matches,
        // match ends as null.
        while(true) {
            if (!iterator.hasNext()) {
                match = null;
                break;
            }

            Object element = iterator.next();
            ConfigurableWorkflowConfiguration workflow = (ConfigurableWorkflowConfiguration)element;
            if (Intrinsics.areEqual(workflow.getName(), displayParameterName)) {
                match = (ConfigurableWorkflowConfiguration)element;
                break;
            }
        }

        ConfigurableWorkflowConfiguration configuration = match;
        // With no matching workflow the button is unavailable. For example, workflows named A and
        // B with displayParameterName C give false.
        return configuration != null ? configuration.isButtonPrimary() : false;
    }

    @Override
    public void perform(Activity activity, Configuration originalConfiguration, Configuration editedConfiguration) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(originalConfiguration, "originalConfiguration");
        Intrinsics.checkNotNullParameter(editedConfiguration, "editedConfiguration");
        // Only the original configuration and the workflow name are passed on, so changes held in
        // editedConfiguration do not reach the workflow.
        ConfigurableWorkflowNavigator.startWorkflowForResult(activity, originalConfiguration, displayParameterName);
    }
}
