/*
 * Three states of the reset-and-restart flow; each constant overrides the parts of ActivityState
 * it needs and takes the rest from enum-level methods that hand on to ActivityState.DefaultImpls
 * or DefaultCapabilityChecks. RESET_CONFIGURATION_WARNING and WRITING first check
 * controller.isCloudAvailable and switch to ErrorState.ERROR_INITIAL_CONFIGURATION_NOT_POWERED
 * when it is false. Flags set on entry are cleared again in the matching onExit: busy for the
 * warning and restarting for RESTART_IN_PROGRESS. WRITING's withController picks between WRITING
 * and the warning based on the controller's RestartAction.
 */
package ch.evvarix.nfcapp.ui.activities.resetandrestart.impl;

import ch.evvarix.nfcapp.ui.activities.DefaultCapabilityChecks;
import ch.evvarix.nfcapp.ui.activities.DeviceStatus;
import ch.evvarix.nfcapp.ui.activities.config.ActivityState;
import ch.evvarix.nfcapp.ui.activities.mid.ErrorState;
import ch.evvarix.nfcapp.ui.activities.resetandrestart.ResetAndRestartController;
import ch.evvarix.nfcapp.ui.activities.resetandrestart.RestartAction;

import kotlin.NoWhenBranchMatchedException;

public enum ResetRestartStep implements ActivityState<ResetAndRestartController> {

    RESET_CONFIGURATION_WARNING() {
        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public DeviceStatus getEnterResult(ResetAndRestartController controller) {
            // The loading view is hidden before the cloud check, so it is off on both the error
            // path and the normal path.
            controller.setLoadingVisible(false);
            if (!controller.isCloudAvailable()) {
                return ErrorState.ERROR_INITIAL_CONFIGURATION_NOT_POWERED;
            }
            // Busy is set only when the state is kept; onExit clears it on every exit.
            controller.setBusy(true);
            return this;
        }

        @Override
        public void onExit(ResetAndRestartController controller, boolean interrupted) {
            controller.setBusy(false);
        }
    },

    WRITING() {
        @Override
        public ActivityState<ResetAndRestartController> withController(ResetAndRestartController controller) {
            // RESTART keeps WRITING and RESET switches to the warning; a null action throws a
            // NullPointerException at the switch, and any other value throws
            // NoWhenBranchMatchedException.
            RestartAction action = controller.getAction();

            switch (action) {
                case RESTART:
                    return WRITING;
                case RESET:
                    return RESET_CONFIGURATION_WARNING;
            }
            throw new NoWhenBranchMatchedException();
        }

        @Override
        public boolean isSupported() {
            return true;
        }

        @Override
        public boolean isInterruptible() {
            return true;
        }

        @Override
        public void onEnter(ResetAndRestartController controller) {
            // Starts the read/write progress bar, passing 6, on each entry.
            controller.startReadWriteProgressBar(6);
        }

        @Override
        public DeviceStatus getEnterResult(ResetAndRestartController controller) {
            if (!controller.isCloudAvailable()) {
                return ErrorState.ERROR_INITIAL_CONFIGURATION_NOT_POWERED;
            } else {
                // confirm is called only when the cloud is available; the step then stays in
                // WRITING.
                controller.confirm();

                return WRITING;
            }
        }
    },

    RESTART_IN_PROGRESS() {
        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public DeviceStatus getEnterResult(ResetAndRestartController controller) {
            // Restarting stays true for as long as this state is current and is set back to false
            // in onExit.
            controller.setRestarting(true);
            return this;
        }

        @Override
        public void onExit(ResetAndRestartController controller, boolean interrupted) {
            controller.setRestarting(false);
        }
    };

    /**
     * The enum-level methods below apply to every constant that doesn't override them; WRITING
     * overrides withController, so only the other two constants reach this one.
     */
    @Override
    public ActivityState<ResetAndRestartController> withController(ResetAndRestartController controller) {
        return ActivityState.DefaultImpls.withController(this, controller);
    }

    @Override
    public DeviceStatus getResumeResult(ResetAndRestartController controller) {
        return ActivityState.DefaultImpls.getResumeResult(this, controller);
    }

    @Override
    public boolean isError() {
        return DefaultCapabilityChecks.isNeverReady(this);
    }

    /**
     * RESET_CONFIGURATION_WARNING and RESTART_IN_PROGRESS override this to return true; WRITING
     * uses the helper.
     */
    @Override
    public boolean isReady() {
        return DefaultCapabilityChecks.isNeverActive(this);
    }

    @Override
    public boolean isLocked() {
        return DefaultCapabilityChecks.isNeverFaulty(this);
    }

    @Override
    public boolean isEnabled() {
        return DefaultCapabilityChecks.isNeverConnected(this);
    }

    @Override
    public boolean isPowerOn() {
        return DefaultCapabilityChecks.isNeverBusy(this);
    }

    /**
     * WRITING overrides this to return true.
     */
    @Override
    public boolean isSupported() {
        return DefaultCapabilityChecks.isNeverUnlocked(this);
    }

    @Override
    public boolean isConnected() {
        return DefaultCapabilityChecks.isNeverPaired(this);
    }

    /**
     * WRITING overrides this to return true; the other two use ActivityState's default.
     */
    @Override
    public boolean isInterruptible() {
        return ActivityState.DefaultImpls.isInterruptible(this);
    }

    @Override
    public void onEnter(ResetAndRestartController controller) {
        ActivityState.DefaultImpls.onEnter(this, controller);
    }

    @Override
    public DeviceStatus getEnterResult(ResetAndRestartController controller) {
        return ActivityState.DefaultImpls.getEnterResult(this, controller);
    }

    /**
     * WRITING uses this default exit; the other two constants override it to clear their own flag.
     */
    @Override
    public void onExit(ResetAndRestartController controller, boolean interrupted) {
        ActivityState.DefaultImpls.onExit(this, controller, interrupted);
    }
}
