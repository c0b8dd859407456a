/*
 * Two error states of the report flow, typed on MidReportController like MidReportState. Neither
 * changes the view on enter or exit; those calls go to ActivityState.DefaultImpls, so any display
 * of these errors must come from there. The capability checks delegate to DefaultCapabilityChecks
 * in the same pairing that MidReportState uses. The generate error maps to
 * MidReportState.ADDITIONAL_INFORMATION through withController, while the schedule error keeps the
 * shared default.
 */
package ch.evvarix.nfcapp.ui.activities.mid.report.state;

import ch.evvarix.nfcapp.ui.activities.DefaultCapabilityChecks;
import ch.evvarix.nfcapp.ui.activities.DeviceStatus;
import ch.evvarix.nfcapp.ui.activities.config.ActivityState;
import ch.evvarix.nfcapp.ui.activities.mid.report.MidReportController;

/**
 * Error states that stop the report flow. Both override only isError and isInterruptible (both
 * true); the generate error also overrides withController. Everything else uses the shared
 * defaults below.
 */
public enum MidReportRecoveryState implements ActivityState<MidReportController> {
    /**
     * Like MidReportState.GENERATE_REPORT, its withController returns ADDITIONAL_INFORMATION, so
     * both the running generation state and this error map to the same earlier step.
     */
    UNRECOVERABLE_ERROR_GENERATE_REPORT {
        @Override
        public boolean isError() {
            return true;
        }

        @Override
        public boolean isInterruptible() {
            return true;
        }

        @Override
        public ActivityState<MidReportController> withController(MidReportController controller) {
            return MidReportState.ADDITIONAL_INFORMATION;
        }
    },
    /**
     * This constant has no withController override, so it falls through to
     * ActivityState.DefaultImpls, as the members of MidReportState without an override do.
     */
    UNRECOVERABLE_ERROR_SCHEDULE_REPORT {
        @Override
        public boolean isError() {
            return true;
        }

        @Override
        public boolean isInterruptible() {
            return true;
        }
    };

    /**
     * The shared default that the schedule error relies on; the generate error replaces it with a
     * fixed state.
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

    @Override
    public boolean isReady() {
        return DefaultCapabilityChecks.isNeverReady(this);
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

    /**
     * The enter and exit hooks make no controller calls of their own, unlike every constant in
     * MidReportState, which shows and hides its own view.
     */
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
