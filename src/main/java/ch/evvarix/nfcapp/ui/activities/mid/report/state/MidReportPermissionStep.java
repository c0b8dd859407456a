/*
 * Two activation steps that link states of the report flow. Each step carries a DeviceStatus
 * returned by getProbableYesState, a next state returned by getNextState, and a flag returned by
 * isOnline. The initial step points to the overwrite warning with the forward button disabled and
 * then to the warning itself. The final step points to the final role check and then to report
 * generation. The remaining members forward to ActivationStep.DefaultImpls,
 * DefaultCapabilityChecks or ActivationStepHelper, so the step's behaviour apart from those three
 * values is defined there.
 */
package ch.evvarix.nfcapp.ui.activities.mid.report.state;

import ch.evvarix.nfcapp.ui.activities.DefaultCapabilityChecks;
import ch.evvarix.nfcapp.ui.activities.DeviceStatus;
import ch.evvarix.nfcapp.ui.activities.mid.ActivationStep;
import ch.evvarix.nfcapp.ui.activities.mid.ActivationStepHelper;
import ch.evvarix.nfcapp.ui.activities.mid.ActivityController;
import ch.evvarix.nfcapp.ui.activities.config.ActivityState;

public enum MidReportPermissionStep implements ActivationStep {

    /**
     * Its status is the warning variant that reuses OVERWRITE_REPORT_WARNING's enter and exit, and
     * its next state is that plain warning. The flag is false.
     */
    INITIAL_MID_PERMISSION_UNKNOWN(
            MidReportState.OVERWRITE_REPORT_WARNING_FORWARD_BUTTON_DISABLED,
            MidReportState.OVERWRITE_REPORT_WARNING,
            false
    ),
    /**
     * This is the only constant whose flag is true. Its status CHECK_MID_ROLE_FINAL and its next
     * state GENERATE_REPORT both run the connection check on entry.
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
     * The argument order differs from the field order: transition comes first, then nextState,
     * then the flag. Swapping the two state arguments would swap what getProbableYesState and
     * getNextState return.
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
    public DeviceStatus getResumeResult(ActivityController controller) {
        return ActivationStep.DefaultImpls.getResumeResult(this, controller);
    }

    @Override
    public ActivityState<?> getNextState() {
        return nextState;
    }

    @Override
    public boolean isEnabled() {
        return DefaultCapabilityChecks.isNeverConnected(this);
    }

    @Override
    public boolean isReady() {
        return ActivationStepHelper.isAllowed(this);
    }

    @Override
    public boolean isLocked() {
        return DefaultCapabilityChecks.isNeverFaulty(this);
    }

    @Override
    public boolean isOnline() {
        // Returns permissionRequired, so the result depends only on which constant this is, not on
        // the controller or the device.
        return permissionRequired;
    }

    @Override
    public DeviceStatus getProbableYesState() {
        return transition;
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
    public boolean isInterruptible() {
        return ActivationStep.DefaultImpls.isInterruptible(this);
    }

    @Override
    public boolean isPowerOn() {
        return DefaultCapabilityChecks.isNeverBusy(this);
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
    public void onExit(ActivityController controller, boolean interrupted) {
        ActivationStep.DefaultImpls.onExit(this, controller, interrupted);
    }
}
