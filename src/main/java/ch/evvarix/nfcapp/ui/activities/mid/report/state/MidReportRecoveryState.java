package ch.evvarix.nfcapp.ui.activities.mid.report.state;

import ch.evvarix.nfcapp.ui.activities.DefaultCapabilityChecks;
import ch.evvarix.nfcapp.ui.activities.DeviceStatus;
import ch.evvarix.nfcapp.ui.activities.config.ActivityState;
import ch.evvarix.nfcapp.ui.activities.mid.report.MidReportController;

/**
 * Error states that stop the report flow. Both override only isDisabled and isInterruptible (both
 * true); the generate error also overrides withController. Everything else uses the shared
 * defaults below.
 */
public enum MidReportRecoveryState implements ActivityState<MidReportController> {
    UNRECOVERABLE_ERROR_GENERATE_REPORT {
        @Override
        public boolean isDisabled() {
            return true;
        }

        @Override
        public boolean isInterruptible() {
            return true;
        }

        // With a controller this resolves to ADDITIONAL_INFORMATION instead of itself, so the
        // report input can be changed before another attempt.
        @Override
        public ActivityState<MidReportController> withController(MidReportController controller) {
            return MidReportState.ADDITIONAL_INFORMATION;
        }
    },
    /**
     * Has no withController override, so it keeps the default resolution.
     */
    UNRECOVERABLE_ERROR_SCHEDULE_REPORT {
        @Override
        public boolean isDisabled() {
            return true;
        }

        @Override
        public boolean isInterruptible() {
            return true;
        }
    };

    @Override
    public ActivityState<MidReportController> withController(MidReportController controller) {
        return ActivityState.DefaultImpls.withController(this, controller);
    }

    @Override
    public DeviceStatus getForwardResult(MidReportController controller) {
        return ActivityState.DefaultImpls.getForwardResult(this, controller);
    }

    @Override
    public boolean isBackEnabled() {
        return DefaultCapabilityChecks.isBackEnabled(this);
    }

    @Override
    public boolean isReady() {
        return DefaultCapabilityChecks.isReady(this);
    }

    @Override
    public boolean isDisabled() {
        return DefaultCapabilityChecks.isDisabled(this);
    }

    @Override
    public boolean isForwardEnabled() {
        return DefaultCapabilityChecks.isForwardEnabled(this);
    }

    @Override
    public boolean isRetryable() {
        return DefaultCapabilityChecks.isRetryable(this);
    }

    @Override
    public boolean isSkippable() {
        return DefaultCapabilityChecks.isSkippable(this);
    }

    @Override
    public boolean isInterruptible() {
        return DefaultCapabilityChecks.isInterruptible(this);
    }

    @Override
    public boolean isFinal() {
        return ActivityState.DefaultImpls.isFinal(this);
    }

    @Override
    public void onRefresh(MidReportController controller) {
        ActivityState.DefaultImpls.onRefresh(this, controller);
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
