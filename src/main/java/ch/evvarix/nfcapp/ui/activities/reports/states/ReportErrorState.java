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
        // Every error state reports locked and powered on. All other checks use the shared
        // defaults below.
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
     * The report is not available
     */
    ERROR_REPORT_NOT_AVAILABLE {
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
        // Entered from LOAD_REPORT only for a commissioning report that is still loading when the
        // device is not connected.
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
     * No constant overrides transitions or lifecycle hooks, so entering, exiting and updating an
     * error state all use the ActivityState defaults.
     */
    @Override
    public ActivityState<ShowReportsController> nextState(ShowReportsController controller) {
        return ActivityState.DefaultImpls.nextState(this, controller);
    }

    @Override
    public DeviceStatus evaluate(ShowReportsController controller) {
        return ActivityState.DefaultImpls.evaluate(this, controller);
    }

    @Override
    public boolean isBusy() {
        return DefaultCapabilityChecks.isBusy(this);
    }

    @Override
    public boolean isReady() {
        return DefaultCapabilityChecks.isReady(this);
    }

    /**
     * The per-constant overrides of isLocked and isPowerOn take precedence over this enum-wide
     * body.
     */
    @Override
    public boolean isLocked() {
        return DefaultCapabilityChecks.isLocked(this);
    }

    @Override
    public boolean isFinished() {
        return DefaultCapabilityChecks.isFinished(this);
    }

    @Override
    public boolean isReadOnly() {
        return DefaultCapabilityChecks.isReadOnly(this);
    }

    @Override
    public boolean isInitializing() {
        return DefaultCapabilityChecks.isInitializing(this);
    }

    @Override
    public boolean isPowerOn() {
        return DefaultCapabilityChecks.isPowerOn(this);
    }

    @Override
    public boolean isTerminal() {
        return ActivityState.DefaultImpls.isTerminal(this);
    }

    @Override
    public void onEnter(ShowReportsController controller) {
        ActivityState.DefaultImpls.onEnter(this, controller);
    }

    @Override
    public DeviceStatus onExit(ShowReportsController controller) {
        return ActivityState.DefaultImpls.onExit(this, controller);
    }

    @Override
    public void onUpdate(ShowReportsController controller, boolean doRefresh) {
        ActivityState.DefaultImpls.onUpdate(this, controller, doRefresh);
    }
}
