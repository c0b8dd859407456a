package ch.evvarix.nfcapp.ui.activities.mid.activation.flow;

import ch.evvarix.nfcapp.ui.activities.DefaultCapabilityChecks;
import ch.evvarix.nfcapp.ui.activities.DeviceStatus;
import ch.evvarix.nfcapp.ui.activities.config.ActivityState;
import ch.evvarix.nfcapp.ui.activities.mid.ActivationStep;
import ch.evvarix.nfcapp.ui.activities.mid.ActivationStepHelper;
import ch.evvarix.nfcapp.ui.activities.midcommon.ActivityController;

/**
 * Permission step that leads into the activation flow. INIT returns it when the device is already
 * in MID mode.
 */
public enum MidPermissionStep implements ActivationStep {
    /**
     * Arguments are okState, step, requiresPermission. Their order differs from the field order
     * below. No permission is needed here.
     */
    MID_PERMISSION_UNKNOWN(MidActivationStep.MID_ACTIVATION_CONFIGURATION_FORWARD_BUTTON_DISABLED, MidActivationStep.MID_ACTIVATION_CONFIGURATION, false),
    ;
    private final DeviceStatus okState;
    private final boolean requiresPermission;
    private final ActivityState<?> step;

    MidPermissionStep(DeviceStatus okState, ActivityState<?> step, boolean requiresPermission) {
        this.okState = okState;
        this.step = step;
        this.requiresPermission = requiresPermission;
    }

    @Override
    public DeviceStatus getOkState() {
        return okState;
    }

    @Override
    public ActivityState<?> getStep() {
        return step;
    }

    @Override
    public boolean getRequiresPermission() {
        return this.requiresPermission;
    }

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
        return DefaultCapabilityChecks.isEnabled(this);
    }

    @Override
    public boolean isReady() {
        // Readiness comes from ActivationStepHelper. The other capability checks use
        // DefaultCapabilityChecks.
        return ActivationStepHelper.isReady(this);
    }

    @Override
    public boolean isLocked() {
        return DefaultCapabilityChecks.isLocked(this);
    }

    @Override
    public boolean isActive() {
        return DefaultCapabilityChecks.isActive(this);
    }

    @Override
    public void onResult(ActivityController controller, Integer result) {
        ActivationStep.DefaultImpls.onResult(this, controller, result);
    }

    @Override
    public boolean isVisible() {
        return DefaultCapabilityChecks.isVisible(this);
    }

    @Override
    public boolean isSupported() {
        return DefaultCapabilityChecks.isSupported(this);
    }

    @Override
    public boolean isPowerOn() {
        return DefaultCapabilityChecks.isPowerOn(this);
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
