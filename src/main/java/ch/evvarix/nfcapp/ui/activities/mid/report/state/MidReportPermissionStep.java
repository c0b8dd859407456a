package ch.evvarix.nfcapp.ui.activities.mid.report.state;

import ch.evvarix.nfcapp.ui.activities.DefaultCapabilityChecks;
import ch.evvarix.nfcapp.ui.activities.DeviceStatus;
import ch.evvarix.nfcapp.ui.activities.mid.ActivationStep;
import ch.evvarix.nfcapp.ui.activities.mid.ActivationStepHelper;
import ch.evvarix.nfcapp.ui.activities.activation.ActivityController;
import ch.evvarix.nfcapp.ui.activities.config.ActivityState;

/**
 * Permission-gated steps of the report flow. Each step holds a transition status, the state that
 * follows, and whether the permission is required.
 */
public enum MidReportPermissionStep implements ActivationStep {

    /**
     * No permission is needed before the overwrite warning. The transition shows the warning with
     * forward disabled, and the normal warning state follows.
     */
    INITIAL_MID_PERMISSION_UNKNOWN(
            MidReportState.OVERWRITE_REPORT_WARNING_FORWARD_BUTTON_DISABLED,
            MidReportState.OVERWRITE_REPORT_WARNING,
            false
    ),
    /**
     * The permission is required before generating. The transition runs the final role check, and
     * GENERATE_REPORT follows.
     */
    FINAL_MID_PERMISSION_UNKNOWN(
            MidReportState.CHECK_MID_ROLE_FINAL,
            MidReportState.GENERATE_REPORT,
            true
    );

    private final boolean permissionRequired;
    private final ActivityState<?> nextState;
    private final DeviceStatus transition;

    /**
     * Parameters are transition, next state, then permission flag, in that order. Swapping the two
     * states would silently change the flow.
     */
    MidReportPermissionStep(DeviceStatus transition, ActivityState<?> nextState, boolean permissionRequired) {
        this.transition = transition;
        this.nextState = nextState;
        this.permissionRequired = permissionRequired;
    }

    @Override
    public ActivityState<ActivityController> withController(ActivityController controller) {
        return ActivationStep.DefaultImpls.withController(this, controller);
    }

    @Override
    public DeviceStatus getForwardResult(ActivityController controller) {
        return ActivationStep.DefaultImpls.getForwardResult(this, controller);
    }

    @Override
    public ActivityState<?> getNextState() {
        return nextState;
    }

    @Override
    public boolean isBackEnabled() {
        return DefaultCapabilityChecks.isBackEnabled(this);
    }

    /**
     * Readiness comes from ActivationStepHelper, unlike the other capability checks, which use
     * DefaultCapabilityChecks.
     */
    @Override
    public boolean isReady() {
        return ActivationStepHelper.isReady(this);
    }

    @Override
    public boolean isDisabled() {
        return DefaultCapabilityChecks.isDisabled(this);
    }

    @Override
    public boolean isPermissionRequired() {
        return permissionRequired;
    }

    @Override
    public DeviceStatus getTransition() {
        return transition;
    }

    @Override
    public boolean isForwardEnabled() {
        return DefaultCapabilityChecks.isForwardEnabled(this);
    }

    @Override
    public void onPermissionResult(ActivityController controller, Integer result) {
        ActivationStep.DefaultImpls.onPermissionResult(this, controller, result);
    }

    @Override
    public boolean isRetryable() {
        return DefaultCapabilityChecks.isRetryable(this);
    }

    @Override
    public boolean isSkippable() {
        return DefaultCapabilityChecks.isSkippable(this);
    }

    @Override
    public boolean isInterruptible() {
        return DefaultCapabilityChecks.isInterruptible(this);
    }

    @Override
    public boolean isFinal() {
        return ActivationStep.DefaultImpls.isFinal(this);
    }

    @Override
    public void onRefresh(ActivityController controller) {
        ActivationStep.DefaultImpls.onRefresh(this, controller);
    }

    @Override
    public DeviceStatus getEnterResult(ActivityController controller) {
        return ActivationStep.DefaultImpls.getEnterResult(this, controller);
    }

    @Override
    public void onExit(ActivityController controller, boolean interrupted) {
        ActivationStep.DefaultImpls.onExit(this, controller, interrupted);
    }
}
