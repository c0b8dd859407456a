/*
 * Error states for the report screen's state machine. Every constant overrides isLocked and
 * isPowerOn to return true. The other capability checks use the enum-wide methods below, which
 * call DefaultCapabilityChecks helpers. Lifecycle hooks (onEnter, getEnterResult, getResumeResult,
 * onExit, withController, isInterruptible) all forward to ActivityState.DefaultImpls, so none of
 * these states runs its own code on entry or exit.
 */
package ch.evvarix.nfcapp.ui.activities.reports.states;

import ch.evvarix.nfcapp.ui.activities.DefaultCapabilityChecks;
import ch.evvarix.nfcapp.ui.activities.DeviceStatus;
import ch.evvarix.nfcapp.ui.activities.config.ActivityState;
import ch.evvarix.nfcapp.ui.activities.reports.ShowReportsController;

/**
 * The list of possible error states that can be visited by the {@link ShowReportsController}
 */
public enum ReportErrorState implements ActivityState<ShowReportsController> {
    /**
     * The report loading failed
     */
    ERROR_LOAD_REPORT {
        // This constant-level override takes precedence over the enum-wide isLocked below, so this
        // state reports locked whatever DefaultCapabilityChecks would say.
        @Override
        public boolean isLocked() {
            return true;
        }

        // This likewise overrides the enum-wide isPowerOn, which would otherwise ask
        // DefaultCapabilityChecks.isNeverBusy.
        @Override
        public boolean isPowerOn() {
            return true;
        }
    },

    /**
     * The report is not available
     */
    ERROR_REPORT_NOT_AVAILABLE {
        // This is the same pair of overrides as in ERROR_LOAD_REPORT; the four constants behave
        // alike, so callers tell them apart only by which constant was returned.
        @Override
        public boolean isLocked() {
            return true;
        }

        @Override
        public boolean isPowerOn() {
            return true;
        }
    },

    /**
     * the commissioning report could not be loaded in the no connection state
     */
    ERROR_NO_CONNECTION_LOADING_COMMISSIONING_REPORT {
        @Override
        public boolean isLocked() {
            return true;
        }

        @Override
        public boolean isPowerOn() {
            return true;
        }
    },

    /**
     * the cloud is not available
     */
    ERROR_CLOUD_NOT_AVAILABLE {
        @Override
        public boolean isLocked() {
            return true;
        }

        @Override
        public boolean isPowerOn() {
            return true;
        }
    };

    /**
     * Enum constants are singletons shared by every controller, so the controller is passed in on
     * each call rather than stored.
     */
    @Override
    public ActivityState<ShowReportsController> withController(ShowReportsController controller) {
        return ActivityState.DefaultImpls.withController(this, controller);
    }

    @Override
    public DeviceStatus getResumeResult(ShowReportsController controller) {
        return ActivityState.DefaultImpls.getResumeResult(this, controller);
    }

    /**
     * Every constant overrides isLocked and isPowerOn, so the enum-wide versions of those two are
     * never reached; the remaining checks here answer for all four states.
     */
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
