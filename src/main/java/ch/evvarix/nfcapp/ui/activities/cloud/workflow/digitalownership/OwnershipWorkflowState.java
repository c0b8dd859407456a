/*
 * Normal states of the digital ownership workflow, covering login, cloud overview, warning,
 * transfer, rescan and result screens. Each constant's getEnterResult shows its view through the
 * DigitalOwnershipWorkflowController and returns either itself, to stay, or another constant, to
 * redirect. INITIAL_LOG_IN and DEVICE_TRANSFER_IN_PROGRESS choose by the controller's
 * isDeviceConnected, isLoading and isBusy flags and fall back to NO_CONNECTION. The onExit
 * overrides undo the visible change of their state, e.g. SHOW_CLOUD_OVERVIEW turns the overview
 * off again.
 */
package ch.evvarix.nfcapp.ui.activities.cloud.workflow.digitalownership;

import ch.evvarix.nfcapp.ui.activities.DefaultCapabilityChecks;
import ch.evvarix.nfcapp.ui.activities.DeviceStatus;
import ch.evvarix.nfcapp.ui.activities.cloud.workflow.DigitalOwnershipWorkflowController;
import ch.evvarix.nfcapp.ui.activities.config.ActivityController;
import ch.evvarix.nfcapp.ui.activities.config.ActivityState;

import de.trox.flowcheck.R;

/**
 * States of the digital ownership workflow.
 */
public enum OwnershipWorkflowState implements ActivityState<DigitalOwnershipWorkflowController> {

    /**
     * Its onExit is empty, so nothing this state shows on entry is cleared when it is left.
     */
    INITIAL_LOG_IN {
        @Override
        public DeviceStatus getEnterResult(final DigitalOwnershipWorkflowController controller) {
            // Worked cases: connected, loading, not busy shows the message that names
            // SHOW_CLOUD_OVERVIEW and stays here; connected, loading, busy jumps straight to
            // SHOW_CLOUD_OVERVIEW; not connected or not loading gives NO_CONNECTION.
            if(controller.isDeviceConnected() && controller.isLoading()) {
                if(!controller.isBusy()) {
                    controller.showStateMessage(SHOW_CLOUD_OVERVIEW, R.string.device_owner_management_authorize_subtitle);
                } else {
                    return SHOW_CLOUD_OVERVIEW;
                }

            } else {
                return NO_CONNECTION;
            }
            return this;
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void onExit(final DigitalOwnershipWorkflowController controller, boolean isBackward) {
        }
    },

    /**
     * Among these states only this one turns the overview on, and its onExit turns it off, so any
     * state entered after it starts with the overview hidden.
     */
    SHOW_CLOUD_OVERVIEW {
        @Override
        public DeviceStatus getEnterResult(final DigitalOwnershipWorkflowController controller) {
            controller.setCloudOverviewVisible(true);
            return this;
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void onExit(final DigitalOwnershipWorkflowController controller, boolean isBackward) {
                controller.setCloudOverviewVisible(false);
        }
    },


    /** Shows the warning that the device data will not be accessible. */
    WARN_DEVICE_DATA_WILL_NOT_BE_ACCESSABLE {

        // Ignores the controller and yields SHOW_CLOUD_OVERVIEW, as DEVICE_TRANSFER_IN_PROGRESS
        // does.
        @Override
        public ActivityState<DigitalOwnershipWorkflowController> withController(DigitalOwnershipWorkflowController controller) {
            return SHOW_CLOUD_OVERVIEW;
        }

        @Override
        public DeviceStatus getEnterResult(final DigitalOwnershipWorkflowController controller) {
            controller.setWarningViewVisible(true, R.string.device_owner_management_data_will_be_lost_warning);
            return this;
        }
        @Override
        public void onExit(final DigitalOwnershipWorkflowController controller, final boolean isBackward) {
           // Uses the one-argument overload, which passes a null resource id, so only the
           // visibility is switched off.
           controller.setWarningViewVisible(false);
        }

        @Override
        public boolean isReady() {
            return true;
        }
    },

    DEVICE_TRANSFER_IN_PROGRESS {
        @Override
        public ActivityState<DigitalOwnershipWorkflowController> withController(DigitalOwnershipWorkflowController controller) {
            return SHOW_CLOUD_OVERVIEW;
        }

        @Override
        public DeviceStatus getEnterResult(final DigitalOwnershipWorkflowController controller) {

            // Worked cases: loading, connected, busy shows the progress view and message and
            // stays; loading, connected, not busy falls back to INITIAL_LOG_IN; missing either
            // flag gives NO_CONNECTION. The flags are tested in the opposite order from
            // INITIAL_LOG_IN, but with && the outcome is the same.
            if(controller.isLoading() && controller.isDeviceConnected()) {
                if(!controller.isBusy()) {
                    return INITIAL_LOG_IN;
                }

                controller.showTransferProgress();
                controller.setImageViewVisible(true, null, R.string.device_owner_management_transfer_in_progress_message, false);

                return this;
            }
            return NO_CONNECTION;
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void onExit(final DigitalOwnershipWorkflowController controller, boolean isBackward) {
            // Clears the controller state first, then calls showErrorMessage with false, the same
            // exit call TRANSFER_HAS_BEEN_INITIATED_USER_NEEDS_TO_ACCEPT and
            // OWNER_CHANGE_SUCCESSFUL use.
            controller.resetState();
            // remaining arguments use their defaults
            ActivityController.DefaultImpls.showErrorMessage(controller, false, null, null, false, 14, null);
        }
    },

    TRANSFER_HAS_BEEN_INITIATED_USER_NEEDS_TO_ACCEPT {
        @Override
        public DeviceStatus getEnterResult(final DigitalOwnershipWorkflowController controller) {
            // The notice text is loaded through the controller's getString and shown with true as
            // the first argument; onExit repeats the call with false.
            controller.showErrorMessage(true, null,
                    controller.getString(R.string.device_owner_management_transfer_has_been_initiated_needs_acceptance_html),
                    false);
            return this;
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void onExit(final DigitalOwnershipWorkflowController controller, boolean isBackward) {
            ActivityController.DefaultImpls.showErrorMessage(controller, false, null, null, false, 14, null);
        }

    },

    /**
     * Unlike the other states it keeps the enum-wide isReady and onExit, but reports isSupported
     * and isInterruptible as true.
     */
    RE_SCAN_DEVICE {

        @Override
        public DeviceStatus getEnterResult(final DigitalOwnershipWorkflowController controller) {
            controller.showRescanPrompt();
            return this;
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
        public void onEnter(final DigitalOwnershipWorkflowController controller) {
            // Starts the read/write progress bar with 40; this state has no onExit of its own that
            // stops it.
            controller.startReadWriteProgressBar(40);
        }
    },

    OWNER_CHANGE_SUCCESSFUL {
        @Override
        public DeviceStatus getEnterResult(final DigitalOwnershipWorkflowController controller) {
            controller.setImageViewVisible(true, null, R.string.device_owner_management_owner_change_successful_message_html, false);
            return this;
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void onExit(final DigitalOwnershipWorkflowController controller, boolean isBackward) {
            ActivityController.DefaultImpls.showErrorMessage(controller, false, null, null, false, 14, null);
        }
    },

    NO_CONNECTION {

        @Override
        public DeviceStatus getEnterResult(final DigitalOwnershipWorkflowController controller) {
            // The text is chosen by isLoading: true gives the no-connection text, false the
            // cloud-disabled text. The other numeric and null arguments go to the default-argument
            // helper unchanged.
            ActivityController.DefaultImpls.setNoConnectionVisible(controller, true,
                    controller.isLoading() ? R.string.device_owner_management_no_connection_text :
                                             R.string.error_cloud_disabled,
                    0, null, 12, null);
            return this;
        }

        @Override
        public boolean isReady() {
            return true;
        }


        @Override
        public void onExit(final DigitalOwnershipWorkflowController controller, boolean isBackward) {
            // Hides the no-connection view again, passing a null text id.
            ActivityController.DefaultImpls.setNoConnectionVisible(controller, false, null, 0, null, 14, null);
        }
    };

    /**
     * Enum-wide bodies for constants that don't override; each passes this constant to
     * ActivityState.DefaultImpls or DefaultCapabilityChecks.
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
     * Each check is paired with a helper of a different name, e.g. isEnabled uses isNeverConnected
     * and isPowerOn uses isNeverBusy; the result follows the helper.
     */
    @Override
    public boolean isEnabled() {
        return DefaultCapabilityChecks.isNeverConnected(this);
    }

    /**
     * Every constant except RE_SCAN_DEVICE overrides isReady with true, so only RE_SCAN_DEVICE
     * reaches this body.
     */
    @Override
    public boolean isReady() {
        return DefaultCapabilityChecks.isNeverActive(this);
    }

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

    /**
     * Only RE_SCAN_DEVICE overrides this and isInterruptible, both with true; every other state
     * uses these shared bodies.
     */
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
     * Only RE_SCAN_DEVICE overrides onEnter, so every other state runs the shared default here.
     */
    @Override
    public void onEnter(final DigitalOwnershipWorkflowController controller) {
        ActivityState.DefaultImpls.onEnter(this, controller);
    }

    /**
     * Every constant overrides getEnterResult, so this body only applies to a constant added
     * without its own.
     */
    @Override
    public DeviceStatus getEnterResult(final DigitalOwnershipWorkflowController controller) {
        return ActivityState.DefaultImpls.getEnterResult(this, controller);
    }

    /**
     * Reached only by RE_SCAN_DEVICE, the one constant without its own onExit.
     */
    @Override
    public void onExit(final DigitalOwnershipWorkflowController controller, final boolean isBackward) {
        ActivityState.DefaultImpls.onExit(this, controller, isBackward);
    }

}
