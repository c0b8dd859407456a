/*
 * Describes the single permission step that MID_ACTIVATION_INIT moves to when the model is already
 * in MID mode. The constant carries two target states of the activation flow and a permission
 * flag, exposed through getProbableYesState, getNextState and isOnline. Readiness comes from
 * ActivationStepHelper.isAllowed, and every other hook is delegated to the ActivationStep defaults
 * or to DefaultCapabilityChecks with this constant.
 */
package ch.evvarix.nfcapp.ui.activities.mid.activation.flow;

import ch.evvarix.nfcapp.ui.activities.DefaultCapabilityChecks;
import ch.evvarix.nfcapp.ui.activities.DeviceStatus;
import ch.evvarix.nfcapp.ui.activities.config.ActivityState;
import ch.evvarix.nfcapp.ui.activities.mid.ActivationStep;
import ch.evvarix.nfcapp.ui.activities.mid.ActivationStepHelper;
import ch.evvarix.nfcapp.ui.activities.mid.ActivityController;

public enum MidPermissionStep implements ActivationStep {
    /**
     * The yes state is the configuration variant that stays on itself, the next state is plain
     * configuration, and no permission is required, so isOnline returns false.
     */
    MID_PERMISSION_UNKNOWN(MidActivationStep.MID_ACTIVATION_CONFIGURATION_FORWARD_BUTTON_DISABLED, MidActivationStep.MID_ACTIVATION_CONFIGURATION, false),
    ;
    private final DeviceStatus okState;
    private final boolean requiresPermission;
    private final ActivityState<?> step;

    /**
     * Parameters come in the order yes state, next step, flag, which differs from the field
     * declaration order; constant arguments must follow this order.
     */
    MidPermissionStep(DeviceStatus okState, ActivityState<?> step, boolean requiresPermission) {
        this.okState = okState;
        this.step = step;
        this.requiresPermission = requiresPermission;
    }

    @Override
    public DeviceStatus getProbableYesState() {
        return okState;
    }

    @Override
    public ActivityState<?> getNextState() {
        return step;
    }

    @Override
    public boolean isOnline() {
        return this.requiresPermission;
    }

    /**
     * The hooks here take the mid package's ActivityController rather than a
     * MidActivationController.
     */
    @Override
    public ActivityState<ActivityController> withController(ActivityController controller) {
        return ActivationStep.DefaultImpls.withController(this, controller);
    }

    @Override
    public DeviceStatus getResumeResult(ActivityController controller) {
        return ActivationStep.DefaultImpls.getResumeResult(this, controller);
    }

    @Override
    public boolean isEnabled() {
        return DefaultCapabilityChecks.isNeverConnected(this);
    }

    @Override
    public boolean isReady() {
        // Unlike the fixed answers in MidActivationStep, readiness here comes from the helper's
        // check on this step.
        return ActivationStepHelper.isAllowed(this);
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
    public void showMessage(ActivityController controller, Integer result) {
        ActivationStep.DefaultImpls.showMessage(this, controller, result);
    }

    @Override
    public boolean isConnected() {
        return DefaultCapabilityChecks.isNeverPaired(this);
    }

    @Override
    public boolean isSupported() {
        return DefaultCapabilityChecks.isNeverUnlocked(this);
    }

    @Override
    public boolean isPowerOn() {
        return DefaultCapabilityChecks.isNeverBusy(this);
    }

    @Override
    public boolean isInterruptible() {
        return ActivationStep.DefaultImpls.isInterruptible(this);
    }

    @Override
    public void onEnter(ActivityController controller) {
        ActivationStep.DefaultImpls.onEnter(this, controller);
    }

    @Override
    public DeviceStatus getEnterResult(ActivityController controller) {
        return ActivationStep.DefaultImpls.getEnterResult(this, controller);
    }

    @Override
    public void onExit(ActivityController controller, boolean finished) {
        ActivationStep.DefaultImpls.onExit(this, controller, finished);
    }
}
