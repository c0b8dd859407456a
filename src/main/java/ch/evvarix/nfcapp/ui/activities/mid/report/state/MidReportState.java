/*
 * Steps of the report screen. Each step changes the controller's view in getEnterResult and undoes
 * part of that change in onExit. The withController overrides link later steps to earlier ones,
 * for example GENERATE_REPORT to ADDITIONAL_INFORMATION to SELECT_PICTURE to REPORT_INFORMATION to
 * SELECT_TEMPLATE; constants without an override use ActivityState.DefaultImpls. getEnterResult
 * returns the state itself as the resulting DeviceStatus. The exceptions are CHECK_MID_ROLE_FINAL
 * and GENERATE_REPORT, which return NO_CONNECTION when MidReportStatesKt finds the device
 * disconnected. isReady is true for every constant.
 */
package ch.evvarix.nfcapp.ui.activities.mid.report.state;

import ch.evvarix.nfcapp.ui.activities.DefaultCapabilityChecks;
import ch.evvarix.nfcapp.ui.activities.DeviceStatus;
import ch.evvarix.nfcapp.ui.activities.config.ActivityState;
import ch.evvarix.nfcapp.ui.activities.config.ActivityController;
import ch.evvarix.nfcapp.ui.activities.mid.report.MidReportController;

import de.trox.flowcheck.R;

public enum MidReportState implements ActivityState<MidReportController> {
    /**
     * Shows the same warning as OVERWRITE_REPORT_WARNING by calling that constant's enter and
     * exit. It returns itself, so the resulting status differs from the plain warning.
     * MidReportPermissionStep uses it as the initial step's status.
     */
    OVERWRITE_REPORT_WARNING_FORWARD_BUTTON_DISABLED {
        @Override
        public DeviceStatus getEnterResult(MidReportController controller) {
            // The delegate's return value is discarded; only its view calls are wanted here.
            OVERWRITE_REPORT_WARNING.getEnterResult(controller);
            return this;
        }

        @Override
        public void onExit(MidReportController controller, boolean interrupted) {
            OVERWRITE_REPORT_WARNING.onExit(controller, interrupted);
        }
    },

    /**
     * Turns on both progress and the warning. onExit hides only the warning, so progress stays as
     * it was for whichever state follows.
     */
    OVERWRITE_REPORT_WARNING {
        @Override
        public DeviceStatus getEnterResult(MidReportController controller) {
            controller.setProgressVisible(true);
            controller.setOverwriteWarningVisible(true);
            return this;
        }

        @Override
        public void onExit(MidReportController controller, boolean interrupted) {
            controller.setOverwriteWarningVisible(false);
        }
    },



    /**
     * Unlike the other form steps, this one turns progress off and calls resetView after showing
     * the template selection. Its exit hides only the loading view.
     */
    SELECT_TEMPLATE {
        @Override
        public DeviceStatus getEnterResult(MidReportController controller) {
            controller.setLoadingVisible(true);
            controller.showTemplateSelection();
            controller.setProgressVisible(false);
            controller.resetView();
            return this;
        }

        @Override
        public void onExit(MidReportController controller, boolean interrupted) {
            controller.setLoadingVisible(false);
        }
    },

    /**
     * Its withController maps to SELECT_TEMPLATE. On entry it shows loading and progress around
     * the information form; on exit it hides only loading.
     */
    REPORT_INFORMATION {
        @Override public ActivityState<MidReportController> withController(MidReportController controller) {
            return SELECT_TEMPLATE;
        }
        @Override
        public DeviceStatus getEnterResult(MidReportController controller) {
            controller.setLoadingVisible(true);
            controller.showReportInformation();
            controller.setProgressVisible(true);
            return this;
        }

        @Override
        public void onExit(MidReportController controller, boolean interrupted) {
            controller.setLoadingVisible(false);
        }
    },

    /**
     * Loading is turned off here rather than on. The select-pictures image is shown before the
     * chooser opens, and onExit hides the image with a matching call that passes false, a null
     * image and 14.
     */
    SELECT_PICTURE {
        @Override public ActivityState<MidReportController> withController(MidReportController controller) {
            return REPORT_INFORMATION;
        }
        @Override
        public DeviceStatus getEnterResult(MidReportController controller) {
            controller.setLoadingVisible(false);
            controller.setProgressVisible(true);
            ActivityController.DefaultImpls.setImageViewVisible(controller, true, R.drawable.select_pictures, null, false, 12,
                    null);
            controller.openPictureChooser();
            return this;
        }

        @Override
        public void onExit(MidReportController controller, boolean interrupted) {
            ActivityController.DefaultImpls.setImageViewVisible(controller, false, null, null, false, 14, null);
        }
    },

    /**
     * The overview is made visible before initPictureOverview runs, so the initialisation happens
     * on a view that is already shown. onExit only hides the overview.
     */
    PICTURE_OVERVIEW {
        @Override public ActivityState<MidReportController> withController(MidReportController controller) {
            return SELECT_PICTURE;
        }

        @Override
        public DeviceStatus getEnterResult(MidReportController controller) {
            controller.setPictureOverview(true);
            controller.initPictureOverview();
            return this;
        }

        @Override
        public void onExit(MidReportController controller, boolean interrupted) {
            controller.setPictureOverview(false);
        }
    },

    /**
     * Like PICTURE_OVERVIEW, its withController returns SELECT_PICTURE rather than the overview.
     */
    ADDITIONAL_INFORMATION {
        @Override public ActivityState<MidReportController> withController(MidReportController controller) {
            return SELECT_PICTURE;
        }
        @Override
        public DeviceStatus getEnterResult(MidReportController controller) {
            controller.setLoadingVisible(true);
            controller.showAdditionalInformation();
            controller.setProgressVisible(true);
            return this;
        }

        @Override
        public void onExit(MidReportController controller, boolean interrupted) {
            controller.setLoadingVisible(false);
        }
    },

    /**
     * Runs only the connection check. When the device is connected, the check has already shown
     * the generate-report pending message, and onExit dismisses it.
     */
    CHECK_MID_ROLE_FINAL {
        @Override
        public ActivityState<MidReportController> withController(MidReportController controller) {
            return ADDITIONAL_INFORMATION;
        }

        @Override
        public DeviceStatus getEnterResult(MidReportController controller) {
            // Example: if the device is disconnected, isPreconditionFailed returns true and the
            // state returns NO_CONNECTION with no view changes from the check. If the device is
            // connected, the check hides loading and progress, shows the pending message, and the
            // state returns this.
            boolean disabled = MidReportStatesKt.isPreconditionFailed(controller);
            return disabled ? NO_CONNECTION : this;
        }

        @Override
        public void onExit(MidReportController controller, boolean interrupted) {
            MidReportStatesKt.dismissPreconditionMessage(controller);
        }
    },

    GENERATE_REPORT {
        @Override public ActivityState<MidReportController> withController(MidReportController controller) {
            return ADDITIONAL_INFORMATION;
        }

        @Override
        public DeviceStatus getEnterResult(MidReportController controller) {
            boolean disabled = MidReportStatesKt.isPreconditionFailed(controller);
            if (disabled) {
                return NO_CONNECTION;
            } else {
                // generateReport is called only after the check has switched the view to the
                // pending message. onExit then hides that message and the progress.
                controller.generateReport();
                return this;
            }
        }

        @Override
        public void onExit(MidReportController controller, boolean interrupted) {
            MidReportStatesKt.dismissPreconditionMessage(controller);
            controller.hideProgress();
        }
    },

    /**
     * There is no connection check here: loadReport is called whatever isDeviceConnected would
     * return, and the pending view shows the loading message instead of the generate message.
     */
    LOAD_REPORT {
        @Override
        public ActivityState<MidReportController> withController(MidReportController controller) {
            return ADDITIONAL_INFORMATION;
        }

        @Override
        public DeviceStatus getEnterResult(MidReportController controller) {
            controller.setCloudRequestPendingViewVisibleWithOptionalMessage(true, R.string.show_report_loading);
            controller.loadReport();
            return this;
        }

        @Override
        public void onExit(MidReportController controller, boolean interrupted) {
            // Hides the progress first and then the pending view that was shown on entry. The same
            // dismissal helper that closes the generate message also closes this one.
            controller.hideProgress();
            MidReportStatesKt.dismissPreconditionMessage(controller);
        }
    },

    /**
     * CHECK_MID_ROLE_FINAL and GENERATE_REPORT return this state when the device is disconnected.
     * It shows the no-connection text together with the error actions and progress.
     */
    NO_CONNECTION {
        @Override
        public DeviceStatus getEnterResult(MidReportController controller) {
            ActivityController.DefaultImpls.setNoConnectionVisible(controller, true, R.string.mid_report_no_connection_text, 0,
                    null, 12, null);
            controller.showErrorActions();
            controller.setProgressVisible(true);
            return this;
        }

        @Override
        public void onExit(MidReportController controller, boolean interrupted) {
            ActivityController.DefaultImpls.setNoConnectionVisible(controller, false, null, 0, null, 14, null);
        }
    },

    /**
     * Shows the upload error text with error actions. The hiding call in onExit mirrors the
     * showing call, passing false, no text and 14 instead of 12.
     */
    RECOVERABLE_ERROR_GENERATE_REPORT {
        @Override
        public DeviceStatus getEnterResult(MidReportController controller) {
            ActivityController.DefaultImpls.setReportErrorVisible(controller, true, R.string.mid_report_error_text_upload, 0,
                    null, 12, null);
            controller.showErrorActions();
            controller.setProgressVisible(true);
            return this;
        }

        @Override
        public void onExit(MidReportController controller, boolean interrupted) {
            ActivityController.DefaultImpls.setReportErrorVisible(controller, false, null, 0, null, 14, null);
        }
    },

    /**
     * Same display as RECOVERABLE_ERROR_GENERATE_REPORT, with the cloud-not-available upload text
     * instead.
     */
    GENERATE_REPORT_ERROR_CLOUD_NOT_AVAILABLE {
        @Override
        public DeviceStatus getEnterResult(MidReportController controller) {
            ActivityController.DefaultImpls.setReportErrorVisible(controller, true,
                    R.string.mid_report_error_text_upload_cloud_not_available, 0, null, 12, null);
            controller.showErrorActions();
            controller.setProgressVisible(true);
            return this;
        }

        @Override
        public void onExit(MidReportController controller, boolean interrupted) {
            ActivityController.DefaultImpls.setReportErrorVisible(controller, false, null, 0, null, 14, null);
        }
    },

    /**
     * Unlike the generate errors, the two load errors do not call showErrorActions. They show only
     * the download error text and the progress.
     */
    LOAD_REPORT_ERROR {
        @Override
        public DeviceStatus getEnterResult(MidReportController controller) {
            ActivityController.DefaultImpls.setReportErrorVisible(controller, true, R.string.mid_report_error_text_download, 0,
                    null, 12, null);
            controller.setProgressVisible(true);
            return this;
        }
        @Override
        public void onExit(MidReportController controller, boolean interrupted) {
            ActivityController.DefaultImpls.setReportErrorVisible(controller, false, null, 0, null, 14, null);
        }
    },

    LOAD_REPORT_ERROR_CLOUD_NOT_AVAILABLE {
        @Override
        public DeviceStatus getEnterResult(MidReportController controller) {
            ActivityController.DefaultImpls.setReportErrorVisible(controller, true,
                    R.string.mid_report_error_text_download_cloud_not_available, 0, null, 12, null);
            controller.setProgressVisible(true);
            return this;
        }
        @Override
        public void onExit(MidReportController controller, boolean interrupted) {
            ActivityController.DefaultImpls.setReportErrorVisible(controller, false, null, 0, null, 14, null);
        }
    };

    /**
     * Used by the constants without their own override: both overwrite states, SELECT_TEMPLATE,
     * NO_CONNECTION and the four error states.
     */
    @Override
    public ActivityState<MidReportController> withController(MidReportController controller) {
        return ActivityState.DefaultImpls.withController(this, controller);
    }

    @Override
    public DeviceStatus getResumeResult(MidReportController controller) {
        return ActivityState.DefaultImpls.getResumeResult(this, controller);
    }

    @Override
    public boolean isConnected() {
        return DefaultCapabilityChecks.isNeverConnected(this);
    }

    /**
     * Returns true for every constant; none of them overrides it.
     */
    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isError() {
        return DefaultCapabilityChecks.isNeverFaulty(this);
    }

    @Override
    public boolean isLocked() {
        return DefaultCapabilityChecks.isNeverUnlocked(this);
    }

    @Override
    public boolean isEnabled() {
        return DefaultCapabilityChecks.isNeverActive(this);
    }

    @Override
    public boolean isSupported() {
        return DefaultCapabilityChecks.isNeverPaired(this);
    }

    @Override
    public boolean isInterruptible() {
        return ActivityState.DefaultImpls.isInterruptible(this);
    }

    @Override
    public boolean isPowerOn() {
        return DefaultCapabilityChecks.isNeverBusy(this);
    }

    @Override
    public void onEnter(MidReportController controller) {
        ActivityState.DefaultImpls.onEnter(this, controller);
    }

    @Override
    public DeviceStatus getEnterResult(MidReportController controller) {
        return ActivityState.DefaultImpls.getEnterResult(this, controller);
    }

    @Override
    public void onExit(MidReportController controller, boolean interrupted) {
        ActivityState.DefaultImpls.onExit(this, controller, interrupted);
    }
}
