/*
 * Represents one workflow step as an activity state that holds the step's position and its
 * configuration. The step type decides the behaviour. Entering a WRITE step starts a progress bar
 * and asks the controller to write. Entering a CONFIGURATION step shows the loading indicator and
 * applies the step's UI, and an uninterrupted exit hides the indicator again. withController moves
 * to the nearest earlier non-WRITE step through the controller.
 */
package ch.evvarix.nfcapp.ui.activities.configurableworkflow.state;

import ch.evvarix.nfcapp.model.ui.ConfigurableWorkflowStepConfiguration;
import ch.evvarix.nfcapp.model.ui.ConfigurableWorkflowStepType;
import ch.evvarix.nfcapp.ui.activities.DefaultCapabilityChecks;
import ch.evvarix.nfcapp.ui.activities.DeviceStatus;
import ch.evvarix.nfcapp.ui.activities.config.ActivityController;
import ch.evvarix.nfcapp.ui.activities.config.ActivityState;
import ch.evvarix.nfcapp.ui.activities.configurableworkflow.ConfigurableWorkflowController;

import kotlin.jvm.internal.Intrinsics;

public final class ConfigurableWorkflowState
        implements ActivityState<ConfigurableWorkflowController> {

    /**
     * Position of this step in the activity's state list. The controller uses it directly as a
     * list index to find neighbouring steps, so it must match that position.
     */
    private final int stepIndex;

    private final ConfigurableWorkflowStepConfiguration configuration;

    public ConfigurableWorkflowState(int stepIndex, ConfigurableWorkflowStepConfiguration configuration) {
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        this.stepIndex = stepIndex;
        this.configuration = configuration;
    }

    @Override
    public boolean isConnected() {
        return DefaultCapabilityChecks.isNeverPaired(this);
    }

    @Override
    public DeviceStatus getEnterResult(ConfigurableWorkflowController controller) {
        Intrinsics.checkNotNullParameter(controller, "controller");
        // Other step types do nothing on entry. The state returns itself for every type, so
        // entering never redirects to another state.
        switch (configuration.getType()) {
            case WRITE:
                controller.writeConfiguration(this);
                break;
            case CONFIGURATION:
                controller.setLoadingVisible(true);
                controller.applyStateUi(this);
                break;
            default:
                break;
        }
        return this;
    }

    public final ConfigurableWorkflowStepConfiguration getConfiguration() {
        return this.configuration;
    }

    public final int getStepIndex() {
        return this.stepIndex;
    }

    @Override
    public boolean isReady() {
        // Only CONFIGURATION steps report ready, while isSupported and isInterruptible are true
        // only for WRITE steps. The remaining flags come from DefaultCapabilityChecks helpers.
        return configuration.getType() == ConfigurableWorkflowStepType.CONFIGURATION;
    }

    @Override
    public boolean isLocked() {
        return DefaultCapabilityChecks.isNeverFaulty(this);
    }

    @Override
    public boolean isError() {
        return DefaultCapabilityChecks.isNeverReady(this);
    }

    @Override
    public boolean isEnabled() {
        return DefaultCapabilityChecks.isNeverConnected(this);
    }

    @Override
    public boolean isSupported() {
        return configuration.getType() == ConfigurableWorkflowStepType.WRITE;
    }

    @Override
    public boolean isInterruptible() {
        return configuration.getType() == ConfigurableWorkflowStepType.WRITE;
    }

    @Override
    public boolean isPowerOn() {
        return DefaultCapabilityChecks.isNeverBusy(this);
    }

    @Override
    public void onEnter(ConfigurableWorkflowController controller) {
        Intrinsics.checkNotNullParameter(controller, "controller");
        switch (configuration.getType()) {
            case WRITE:
                // Uses the default value of the optional message argument
                ActivityController.DefaultImpls.startReadWriteProgressBar(controller, 0, 1, null);
                break;
            default:
                break;
        }
    }

    @Override
    public ActivityState<ConfigurableWorkflowController> withController(ConfigurableWorkflowController controller) {
        Intrinsics.checkNotNullParameter(controller, "controller");
        // Falls back to the nearest earlier non-WRITE step, or keeps this state when there is
        // none. For example, at index 2 with a WRITE at index 1 it yields index 0, and at index 0
        // it yields itself.
        ConfigurableWorkflowState previous = controller.getPreviousState(this);
        return previous == null ? this : previous;
    }

    @Override
    public void onExit(ConfigurableWorkflowController controller, boolean interrupted) {
        Intrinsics.checkNotNullParameter(controller, "controller");
        switch (configuration.getType()) {
            case CONFIGURATION:
                // Loading is hidden only when the exit is not interrupted, so an interrupted
                // CONFIGURATION step leaves it visible.
                if (!interrupted) {
                    controller.setLoadingVisible(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public DeviceStatus getResumeResult(ConfigurableWorkflowController controller) {
        Intrinsics.checkNotNullParameter(controller, "controller");
        return ActivityState.DefaultImpls.getResumeResult(this, controller);
    }
}
