/*
 * Error states of the digital ownership workflow, fitted into the same ActivityState contract as
 * the normal workflow states. Every constant overrides isConnected and isPowerOn to return true.
 * Three of them, SPECIFIED_USER_DOES_NOT_EXIST, NEW_OWNER_MUST_BE_SPECIFIED and
 * ERROR_ON_DEVICE_TRANSFER, answer withController with OwnershipWorkflowState.SHOW_CLOUD_OVERVIEW,
 * so binding a controller yields the overview state instead of the error; the other two keep the
 * enum-wide default. All remaining behaviour is delegated to ActivityState.DefaultImpls or
 * DefaultCapabilityChecks.
 */
package ch.evvarix.nfcapp.ui.activities.cloud.workflow.digitalownership;

import ch.evvarix.nfcapp.ui.activities.DefaultCapabilityChecks;
import ch.evvarix.nfcapp.ui.activities.DeviceStatus;
import ch.evvarix.nfcapp.ui.activities.cloud.workflow.DigitalOwnershipWorkflowController;
import ch.evvarix.nfcapp.ui.activities.config.ActivityState;

/**
 * Error states of the digital ownership workflow.
 */
public enum OwnershipErrorState implements ActivityState<DigitalOwnershipWorkflowController> {

    /**
     * Keeps the enum-wide withController, so unlike the next three constants it does not redirect
     * to the cloud overview.
     */
    CLAIMING_PROTECTION_ACTIVE {
        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        public boolean isPowerOn() {
            return true;
        }
    },

    /** Returns to the cloud overview. */
    SPECIFIED_USER_DOES_NOT_EXIST {
        // The controller argument is ignored; the replacement state is the same for any
        // controller.
        @Override
        public ActivityState<DigitalOwnershipWorkflowController> withController(DigitalOwnershipWorkflowController controller) {
            return OwnershipWorkflowState.SHOW_CLOUD_OVERVIEW;
        }

        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        public boolean isPowerOn() {
            return true;
        }
    },

    /** Returns to the cloud overview. */
    NEW_OWNER_MUST_BE_SPECIFIED {
        @Override
        public ActivityState<DigitalOwnershipWorkflowController> withController(DigitalOwnershipWorkflowController controller) {
            return OwnershipWorkflowState.SHOW_CLOUD_OVERVIEW;
        }

        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        public boolean isPowerOn() {
            return true;
        }
    },

    /** Returns to the cloud overview. */
    ERROR_ON_DEVICE_TRANSFER {
        @Override
        public ActivityState<DigitalOwnershipWorkflowController> withController(DigitalOwnershipWorkflowController controller) {
            return OwnershipWorkflowState.SHOW_CLOUD_OVERVIEW;
        }

        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        public boolean isPowerOn() {
            return true;
        }
    },

    /**
     * Like CLAIMING_PROTECTION_ACTIVE it has no redirect and differs from the enum-wide bodies
     * only in isConnected and isPowerOn.
     */
    ERROR_CLOUD_UNDER_MAINTENANCE {
        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        public boolean isPowerOn() {
            return true;
        }
    };

    /**
     * Reached by CLAIMING_PROTECTION_ACTIVE and ERROR_CLOUD_UNDER_MAINTENANCE; passes this
     * constant as the receiver to the interface's shared implementation.
     */
    @Override
    public ActivityState<DigitalOwnershipWorkflowController> withController(final DigitalOwnershipWorkflowController controller) {
        return ActivityState.DefaultImpls.withController(this, controller);
    }

    @Override
    public DeviceStatus getResumeResult(final DigitalOwnershipWorkflowController controller) {
        return ActivityState.DefaultImpls.getResumeResult(this, controller);
    }

    /**
     * Each capability check passes this constant to a DefaultCapabilityChecks helper whose name
     * differs from the method's, here isNeverConnected for isEnabled; the result is whatever that
     * paired helper returns.
     */
    @Override
    public boolean isEnabled() {
        return DefaultCapabilityChecks.isNeverConnected(this);
    }

    @Override
    public boolean isReady() {
        return DefaultCapabilityChecks.isNeverActive(this);
    }

    /**
     * Every constant overrides this and isPowerOn with true, so these two enum-wide bodies only
     * take effect for a constant added without its own override.
     */
    @Override
    public boolean isConnected() {
        return DefaultCapabilityChecks.isNeverPaired(this);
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
    public boolean isSupported() {
        return DefaultCapabilityChecks.isNeverUnlocked(this);
    }

    @Override
    public boolean isPowerOn() {
        return DefaultCapabilityChecks.isNeverBusy(this);
    }

    @Override
    public boolean isInterruptible() {
        return ActivityState.DefaultImpls.isInterruptible(this);
    }

    /**
     * No error constant overrides onEnter, getEnterResult or onExit, so entering and leaving any
     * error state runs the shared ActivityState defaults.
     */
    @Override
    public void onEnter(final DigitalOwnershipWorkflowController controller) {
        ActivityState.DefaultImpls.onEnter(this, controller);
    }

    @Override
    public DeviceStatus getEnterResult(final DigitalOwnershipWorkflowController controller) {
        return ActivityState.DefaultImpls.getEnterResult(this, controller);
    }

    @Override
    public void onExit(final DigitalOwnershipWorkflowController controller, final boolean isBackward) {
        ActivityState.DefaultImpls.onExit(this, controller, isBackward);
    }

}
