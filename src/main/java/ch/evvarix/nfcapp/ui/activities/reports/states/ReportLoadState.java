/*
 * States for fetching a report. On entry, LOAD_REPORT starts loading and shows the pending view
 * only when the device is connected and the controller is loading. Otherwise it redirects to a
 * no-connection state, or to ReportErrorState for a commissioning report being loaded.
 * NO_CONNECTION_ON_LOADING_REPORT shows the no-connection view and stays put. Each state's onExit
 * undoes the view it showed, and both constants report isReady true; the remaining methods forward
 * to DefaultCapabilityChecks and ActivityState.DefaultImpls.
 */
package ch.evvarix.nfcapp.ui.activities.reports.states;

import ch.evvarix.nfcapp.cloud.AppSupportedReportType;
import ch.evvarix.nfcapp.ui.activities.DefaultCapabilityChecks;
import ch.evvarix.nfcapp.ui.activities.DeviceStatus;
import ch.evvarix.nfcapp.ui.activities.config.ActivityController;
import ch.evvarix.nfcapp.ui.activities.config.ActivityState;
import ch.evvarix.nfcapp.ui.activities.reports.ShowReportsController;

import de.trox.flowcheck.R;

/**
 * The list of possible report loading states that can be visited by the {@link ShowReportsController}
 */
public enum ReportLoadState implements ActivityState<ShowReportsController> {
    /**
     * The report is loading
     */
    LOAD_REPORT {
        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public DeviceStatus getEnterResult(ShowReportsController controller) {
            // The flag is read once, so the same value drives both the connected branch and the
            // error choice below.
            boolean isLoading = controller.isLoading();
            // Both conditions are needed: a connected controller that is not loading falls through
            // to the fallback states.
            if (controller.isDeviceConnected() && isLoading) {
                // The pending view is shown before the request starts, so it stays visible for the
                // whole load; onExit hides it again.
                controller.setCloudRequestPendingViewVisibleWithOptionalMessage(true, R.string.show_report_loading);
                controller.startLoading();
                // Returning this keeps the machine in LOAD_REPORT while the data arrives.
                return this;
            }

            // For example, disconnected and loading with COMMISSIONING_REPORT gives
            // ERROR_NO_CONNECTION_LOADING_COMMISSIONING_REPORT. The same case with
            // CALIBRATION_REPORT, or any connected case that is not loading, gives
            // NO_CONNECTION_ON_LOADING_REPORT.
            return AppSupportedReportType.COMMISSIONING_REPORT == controller.getReportType() && isLoading
                    ? ReportErrorState.ERROR_NO_CONNECTION_LOADING_COMMISSIONING_REPORT
                    : ReportLoadState.NO_CONNECTION_ON_LOADING_REPORT;
        }

        @Override
        public void onExit(ShowReportsController controller, boolean finishing) {
            // Waiting for data stops before the pending view is hidden, so leaving the state for
            // any reason, including finishing, drops the outstanding load.
            controller.cancelLoading();
            // hide the pending view, the message keeps its default
            ActivityController.DefaultImpls.setCloudRequestPendingViewVisibleWithOptionalMessage(
                    controller, false, null, 2, null);
        }
    },

    /**
     * LOAD_REPORT leads here when the device is not connected or nothing is loading, unless a
     * commissioning report is being loaded.
     */
    NO_CONNECTION_ON_LOADING_REPORT {
        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public DeviceStatus getEnterResult(ShowReportsController controller) {
            // The text depends on the loading flag: while loading it shows the
            // download-without-connection text, otherwise the cloud-disabled error text.
            ActivityController.DefaultImpls.setNoConnectionVisible(
                    controller,
                    true,
                    controller.isLoading()
                            ? R.string.download_report_no_connection_text
                            : R.string.error_cloud_disabled,
                    0,
                    null,
                    12,
                    null
            );

            // remain in state
            return this;
        }

        @Override
        public void onExit(ShowReportsController controller, boolean finishing) {
            // The view shown on entry is hidden here, so the next state starts without it.
            ActivityController.DefaultImpls.setNoConnectionVisible(
                    controller, false, null, 0, null, 14, null);
        }
    };

    @Override
    public ActivityState<ShowReportsController> withController(ShowReportsController controller) {
        return ActivityState.DefaultImpls.withController(this, controller);
    }

    @Override
    public DeviceStatus getResumeResult(ShowReportsController controller) {
        return ActivityState.DefaultImpls.getResumeResult(this, controller);
    }

    @Override
    public boolean isConnected() {
        return DefaultCapabilityChecks.isNeverConnected(this);
    }

    @Override
    public boolean isReady() {
        return DefaultCapabilityChecks.isNeverReady(this);
    }

    @Override
    public boolean isLocked() {
        return DefaultCapabilityChecks.isNeverUnlocked(this);
    }

    @Override
    public boolean isError() {
        return DefaultCapabilityChecks.isNeverFaulty(this);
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
    public boolean isPowerOn() {
        return DefaultCapabilityChecks.isNeverBusy(this);
    }

    @Override
    public boolean isInterruptible() {
        return ActivityState.DefaultImpls.isInterruptible(this);
    }

    @Override
    public void onEnter(ShowReportsController controller) {
        ActivityState.DefaultImpls.onEnter(this, controller);
    }

    @Override
    public DeviceStatus getEnterResult(ShowReportsController controller) {
        return ActivityState.DefaultImpls.getEnterResult(this, controller);
    }

    @Override
    public void onExit(ShowReportsController controller, boolean finishing) {
        ActivityState.DefaultImpls.onExit(this, controller, finishing);
    }
}
