/*
 * Error states for the MID flows, each one an enum constant that implements StateDefinition. Every
 * method hands the call on: lifecycle calls go through StateDefinition.DefaultImpls to
 * ActivityState's defaults, isLocked and isConnected go to StateFlags, and the other flags come
 * from DefaultCapabilityChecks. ActivationStep returns ERROR_HAS_NO_ROLE on a NO role answer.
 * ResetRestartStep returns ERROR_INITIAL_CONFIGURATION_NOT_POWERED when the cloud is unavailable,
 * and ActivityHost registers a screen for ERROR_CLOUD_NOT_AVAILABLE.
 */
package ch.evvarix.nfcapp.ui.activities.mid;

import ch.evvarix.nfcapp.ui.activities.DefaultCapabilityChecks;
import ch.evvarix.nfcapp.ui.activities.DeviceStatus;
import ch.evvarix.nfcapp.ui.activities.config.ActivityController;
import ch.evvarix.nfcapp.ui.activities.config.ActivityState;

public enum ErrorState implements StateDefinition {

    ERROR_INITIAL_CONFIGURATION_NOT_POWERED,
    ERROR_HAS_NO_ROLE,
    ERROR_MID_LOCK_SET,
    ERROR_CLOUD_NOT_AVAILABLE;

    @Override
    public boolean isError() {
        return DefaultCapabilityChecks.isNeverReady(this);
    }

    @Override
    public DeviceStatus getEnterResult(ActivityController controller) {
        return StateDefinition.DefaultImpls.getEnterResult(this, controller);
    }

    @Override
    public boolean isReady() {
        return DefaultCapabilityChecks.isNeverActive(this);
    }

    @Override
    public ActivityState<ActivityController> withController(ActivityController controller) {
        return StateDefinition.DefaultImpls.withController(this, controller);
    }

    /**
     * Through StateFlags this is true for every constant.
     */
    @Override
    public boolean isLocked() {
        return StateFlags.isLocked(this);
    }

    @Override
    public void onExit(ActivityController controller, boolean interrupted) {
        StateDefinition.DefaultImpls.onExit(this, controller, interrupted);
    }

    @Override
    public void onEnter(ActivityController controller) {
        StateDefinition.DefaultImpls.onEnter(this, controller);
    }

    @Override
    public boolean isEnabled() {
        return DefaultCapabilityChecks.isNeverConnected(this);
    }

    @Override
    public DeviceStatus getResumeResult(ActivityController controller) {
        return StateDefinition.DefaultImpls.getResumeResult(this, controller);
    }

    @Override
    public boolean isPowerOn() {
        return DefaultCapabilityChecks.isNeverBusy(this);
    }

    @Override
    public boolean isSupported() {
        return DefaultCapabilityChecks.isNeverUnlocked(this);
    }

    /**
     * Through StateFlags this is also true for every constant.
     */
    @Override
    public boolean isConnected() {
        return StateFlags.isConnected(this);
    }

    @Override
    public boolean isInterruptible() {
        return StateDefinition.DefaultImpls.isInterruptible(this);
    }
}
