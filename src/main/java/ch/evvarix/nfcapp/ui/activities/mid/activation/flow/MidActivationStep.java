/*
 * Defines the states of the MID activation flow as enum constants, each driving a
 * MidActivationController through enter, resume and exit hooks. An entry hook performs the step's
 * UI or device action and returns the DeviceStatus to move to, returning itself to stay put, so a
 * step can redirect the flow, as MID_ACTIVATION_INIT does when it picks an error, the permission
 * step or configuration. Steps read the shared MidModel through the controller to decide whether
 * an activation is still pending. The methods at the bottom supply defaults that each constant
 * overrides only where it differs.
 */
package ch.evvarix.nfcapp.ui.activities.mid.activation.flow;

import ch.evvarix.nfcapp.ui.activities.DefaultCapabilityChecks;
import ch.evvarix.nfcapp.ui.activities.DeviceStatus;
import ch.evvarix.nfcapp.ui.activities.config.ActivityState;
import ch.evvarix.nfcapp.ui.activities.config.ActivityController;
import ch.evvarix.nfcapp.ui.activities.mid.ActivationMode;
import ch.evvarix.nfcapp.ui.activities.mid.ErrorState;
import ch.evvarix.nfcapp.ui.activities.mid.MidModel;
import ch.evvarix.nfcapp.ui.activities.mid.activation.MidActivationController;

import de.trox.flowcheck.R;

public enum MidActivationStep implements ActivityState<MidActivationController> {

    MID_ACTIVATION_INIT {
        @Override
        public DeviceStatus getEnterResult(MidActivationController controller) {
            final MidModel model = controller.getMidModel();

            // Checks run in order and the first hit wins: no cloud gives an error, then a locked
            // model gives the lock error, then a model already in MID mode goes to the permission
            // step, and only otherwise does configuration start. For example, a locked model with
            // the cloud available yields ERROR_MID_LOCK_SET even when its mode is MID.
            if (!controller.isCloudAvailable()) {
                return ErrorState.ERROR_INITIAL_CONFIGURATION_NOT_POWERED;
            } else if (model.isLocked()) {
                return ErrorState.ERROR_MID_LOCK_SET;
            } else if (model.getActivationState() == ActivationMode.MID) {
                return MidPermissionStep.MID_PERMISSION_UNKNOWN;
            } else {
                return MID_ACTIVATION_CONFIGURATION;
            }
        }
    },

    /**
     * Runs the same entry and exit work as MID_ACTIVATION_CONFIGURATION but reports itself as the
     * current state; MidPermissionStep names it as its probable yes state.
     */
    MID_ACTIVATION_CONFIGURATION_FORWARD_BUTTON_DISABLED {

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public DeviceStatus getEnterResult(MidActivationController controller) {
            // The delegate's returned state is discarded; returning this keeps the flow in this
            // variant instead of switching to MID_ACTIVATION_CONFIGURATION.
            MID_ACTIVATION_CONFIGURATION.getEnterResult(controller);
            return this;
        }

        @Override
        public void onExit(MidActivationController controller, boolean finished) {
            MID_ACTIVATION_CONFIGURATION.onExit(controller, finished);
        }
    },

    MID_ACTIVATION_CONFIGURATION {

        @Override
        public boolean isReady() { return true; }

        @Override
        public DeviceStatus getEnterResult(MidActivationController controller) {
            // Loading is shown before the configuration screen is requested, and only onExit hides
            // it again.
            controller.setLoadingVisible(true);
            controller.showConfiguration();
            return this;
        }

        @Override
        public void onExit(MidActivationController controller, boolean finished) {
            // On a finished exit the loading indicator stays visible; only an interrupted exit
            // hides it.
            if (!finished) {
                controller.setLoadingVisible(false);
            }
        }
    },

    MID_ACTIVATION_REVIEW {
        // Binding this step to a controller yields MID_ACTIVATION_CONFIGURATION instead, so the
        // flow restarts at configuration rather than at the review.
        @Override
        public ActivityState<MidActivationController> withController(MidActivationController controller) {
            return MID_ACTIVATION_CONFIGURATION;
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public DeviceStatus getEnterResult(MidActivationController controller) {
            // Preparation runs first, then loading is shown and the review screen requested, with
            // the flow staying on this step.
            controller.prepareReview();
            controller.setLoadingVisible(true);
            controller.showReviewScreen();

            return this;
        }

        @Override
        public void onExit(MidActivationController controller, boolean finished) {
            // Unlike configuration, loading is hidden on every exit, finished or not.
            controller.setLoadingVisible(false);
        }
    },

    MID_ACTIVATION_RUNNING {

        @Override
        public ActivityState<MidActivationController> withController(MidActivationController controller) {
            return MID_ACTIVATION_CONFIGURATION;
        }

        // On resume, an activation still in MID mode only shows the waiting screen again, without
        // repeating the image, progress and animation setup; any other mode falls through to
        // getEnterResult, which then resolves to a result state.
        @Override
        public DeviceStatus getResumeResult(MidActivationController controller) {
            final MidModel model = controller.getMidModel();
            if (model.getActivationState() == ActivationMode.MID) {
                // show waiting screen
                controller.showWaiting();
                return this;
            } else {
                return getEnterResult(controller);
            }
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public boolean isInterruptible() {
            return true;
        }

        @Override
        public DeviceStatus getEnterResult(MidActivationController controller) {
            final MidModel model = controller.getMidModel();
            // While the model is in MID mode the activation is still pending, so progress is
            // hidden, the confirmation image shown and the waiting screen and animation started.
            // Otherwise the lock flag decides the outcome: a locked model goes to
            // MID_ACTIVATION_RESULT_OK and an unlocked one to MID_ACTIVATION_RESULT_NOK.
            if (model.getActivationState() == ActivationMode.MID) {
                controller.setProgressVisible(false);
                controller.setImageViewVisible(true, R.drawable.mid_activation_animator, R.string.mid_activation_confirm_msg, true);
                controller.showWaiting();
                controller.startAnimation();
                return this;
            } else {
                return model.isLocked() ? MID_ACTIVATION_RESULT_OK : MID_ACTIVATION_RESULT_NOK;
            }
        }

        @Override
        public void onExit(MidActivationController controller, boolean finished) {
            final MidModel model = controller.getMidModel();
            // Cleanup applies only while the model is still in MID mode; once the mode has
            // changed, exit does nothing.
            if (model.getActivationState() == ActivationMode.MID) {
                controller.stopActivation();
                controller.stopProgress();
                // An interrupted exit also aborts the activation and restores the progress view
                // with the image hidden, undoing what getEnterResult set up.
                if (!finished) {
                    controller.abortActivation();
                    controller.setProgressVisible(true);
                    // hide the image view, all other arguments take their defaults
                    ActivityController.DefaultImpls.setImageViewVisible(controller, false, null, null, false, 14, null);
                }
            }
        }
    },

    /**
     * Shows the success image and message on entry; the image is hidden only when the exit is
     * interrupted, so a finished flow keeps the result on screen.
     */
    MID_ACTIVATION_RESULT_OK {
        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public DeviceStatus getEnterResult(MidActivationController controller) {
            // the last argument takes its default
            ActivityController.DefaultImpls.setImageViewVisible(controller, true, R.drawable.mid_activation_success, R.string.mid_activation_success_message, false, 8, null);
            return this;
        }

        @Override
        public void onExit(MidActivationController controller, boolean finished) {
            if (!finished) {
                ActivityController.DefaultImpls.setImageViewVisible(controller, false, null, null, false, 14, null);
            }
        }
    },

    /**
     * Same shape as MID_ACTIVATION_RESULT_OK, with the failure image and message.
     */
    MID_ACTIVATION_RESULT_NOK {
        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public DeviceStatus getEnterResult(MidActivationController controller) {
            ActivityController.DefaultImpls.setImageViewVisible(controller, true, R.drawable.mid_activation_failed, R.string.mid_activation_success_failed, false, 8, null);
            return this;
        }

        @Override
        public void onExit(MidActivationController controller, boolean finished) {
            if (!finished) {
                ActivityController.DefaultImpls.setImageViewVisible(controller, false, null, null, false, 14, null);
            }
        }
    },

    /**
     * READ_AGAIN, READ_RESULT and WRITING share one pattern: onEnter starts the read-write
     * progress bar, and getEnterResult triggers the controller action and keeps the flow on the
     * step itself.
     */
    READ_AGAIN {

        @Override
        public boolean isSupported() {
            return true;
        }

        @Override
        public boolean isInterruptible() {
            return true;
        }

        @Override
        public void onEnter(MidActivationController controller) {
            ActivityController.DefaultImpls.startReadWriteProgressBar(controller, 0, 1, null);
        }

        @Override
        public DeviceStatus getEnterResult(MidActivationController controller) {
            controller.startReadAgain();
            return this;
        }
    },

    READ_RESULT {

        @Override
        public boolean isSupported() {
            return true;
        }

        @Override
        public boolean isInterruptible() {
            return true;
        }

        @Override
        public void onEnter(MidActivationController controller) {
            ActivityController.DefaultImpls.startReadWriteProgressBar(controller, 0, 1, null);
        }

        @Override
        public DeviceStatus getEnterResult(MidActivationController controller) {
            controller.showReadResult();
            return this;
        }
    },

    WRITING {

        @Override
        public ActivityState<MidActivationController> withController(MidActivationController controller) {
            return MID_ACTIVATION_CONFIGURATION;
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
        public void onEnter(MidActivationController controller) {
            ActivityController.DefaultImpls.startReadWriteProgressBar(controller, 0, 1, null);
        }

        @Override
        public DeviceStatus getEnterResult(MidActivationController controller) {
            controller.startWriting();
            return this;
        }
    },

    /**
     * Reports as unlocked and powered on, unlike the enum defaults, and resuming returns WRITING
     * so the write is attempted again.
     */
    ERROR_PARAMETER_NOT_WRITTEN {

        @Override
        public boolean isLocked() {
            return false;
        }

        @Override
        public boolean isPowerOn() {
            return true;
        }

        @Override
        public DeviceStatus getResumeResult(MidActivationController controller) {
            return WRITING;
        }
    };

    /**
     * Each default below delegates, with this constant, to the shared ActivityState defaults or to
     * DefaultCapabilityChecks; constants replace them one by one.
     */
    @Override
    public ActivityState<MidActivationController> withController(MidActivationController controller) {
        return ActivityState.DefaultImpls.withController(this, controller);
    }

    /**
     * Only MID_ACTIVATION_RUNNING and ERROR_PARAMETER_NOT_WRITTEN override resuming; every other
     * step uses this default.
     */
    @Override
    public DeviceStatus getResumeResult(MidActivationController controller) {
        return ActivityState.DefaultImpls.getResumeResult(this, controller);
    }

    @Override
    public boolean isEnabled() {
        return DefaultCapabilityChecks.isNeverConnected(this);
    }

    /**
     * MID_ACTIVATION_INIT, READ_AGAIN, READ_RESULT, WRITING and ERROR_PARAMETER_NOT_WRITTEN keep
     * this default; every other constant overrides isReady to return true.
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
    public boolean isError() {
        return DefaultCapabilityChecks.isNeverReady(this);
    }

    @Override
    public boolean isConnected() {
        return DefaultCapabilityChecks.isNeverPaired(this);
    }

    /**
     * READ_AGAIN, READ_RESULT and WRITING override this to return true.
     */
    @Override
    public boolean isSupported() {
        return DefaultCapabilityChecks.isNeverUnlocked(this);
    }

    @Override
    public boolean isPowerOn() {
        return DefaultCapabilityChecks.isNeverBusy(this);
    }

    /**
     * MID_ACTIVATION_RUNNING, READ_AGAIN, READ_RESULT and WRITING override this to return true.
     */
    @Override
    public boolean isInterruptible() {
        return ActivityState.DefaultImpls.isInterruptible(this);
    }

    @Override
    public void onEnter(MidActivationController controller) {
        ActivityState.DefaultImpls.onEnter(this, controller);
    }

    /**
     * Only ERROR_PARAMETER_NOT_WRITTEN relies on this default entry result.
     */
    @Override
    public DeviceStatus getEnterResult(MidActivationController controller) {
        return ActivityState.DefaultImpls.getEnterResult(this, controller);
    }

    /**
     * MID_ACTIVATION_INIT, READ_AGAIN, READ_RESULT, WRITING and ERROR_PARAMETER_NOT_WRITTEN keep
     * this default exit.
     */
    @Override
    public void onExit(MidActivationController controller, boolean finished) {
        ActivityState.DefaultImpls.onExit(this, controller, finished);
    }
}
