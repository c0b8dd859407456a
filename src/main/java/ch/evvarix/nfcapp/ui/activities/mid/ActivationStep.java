/*
 * Keeps the activity on a step until the controller's flags and a role check allow it to move on
 * to the next activation state. On entering and on resuming, the shared check reads two controller
 * flags, asks checkRole about getNextState and maps the MidRoleAnswer to the state to go to. When
 * it has to wait, it returns the step itself. Implementors supply isOnline, getNextState and
 * getProbableYesState. DefaultImpls holds the default bodies, and its showMessage puts the message
 * in the no-connection view, which onExit hides again.
 */
package ch.evvarix.nfcapp.ui.activities.mid;

import ch.evvarix.nfcapp.ui.activities.DeviceStatus;
import ch.evvarix.nfcapp.ui.activities.config.ActivityState;

import de.trox.flowcheck.R;

import kotlin.NoWhenBranchMatchedException;

public interface ActivationStep extends ActivityState<ActivityController> {

    boolean isOnline();

    ActivityState<?> getNextState();

    /**
     * messageRes is a string resource id; the default body passes it on to the no-connection view.
     */
    void showMessage(ActivityController controller, Integer messageRes);

    DeviceStatus getProbableYesState();

    final class DefaultImpls {
        public static void onEnter(ActivationStep step, ActivityController controller) {
            ActivityState.DefaultImpls.onEnter(step, controller);
        }

        public static DeviceStatus getEnterResult(ActivationStep step, ActivityController controller) {
            return resolveRoleState(step, controller);
        }

        public static boolean isInterruptible(ActivationStep step) {
            return ActivityState.DefaultImpls.isInterruptible(step);
        }

        // Checks cloud access, authorization and the MID role before moving on to the next state.
        private static DeviceStatus resolveRoleState(ActivationStep step, ActivityController controller) {
            // Starts as the step itself, so the UNKNOWN-and-offline branch, which only shows a
            // message, leaves the activity on this step.
            DeviceStatus result = step;
            // If isLoading is false, the cloud-disabled message is shown and the step stays put;
            // the role check is skipped.
            if (!controller.isLoading()) {
                step.showMessage(controller, R.string.error_cloud_disabled);
                return step;
            }
            // If isBusy is false, the authorize sub-title is shown and the step also waits;
            // checkRole runs only when both flags are true.
            if (!controller.isBusy()) {
                controller.showStateMessage(step, R.string.mid_report_screen_authorize_sub_title);
                return step;
            }
            MidRoleAnswer answer = controller.checkRole(step.getNextState());
            switch (answer) {
                case YES:
                    result = step.getNextState();
                    break;
                // A likely but unconfirmed role goes to the implementor's probable-yes state
                // instead of getNextState.
                case YES_OR_PROBABLY_YES:
                    result = step.getProbableYesState();
                    break;
                case NO:
                    result = ErrorState.ERROR_HAS_NO_ROLE;
                    break;
                // With no answer, an online step goes on to getNextState anyway; an offline step
                // asks for an internet connection and stays here through the initial result.
                case UNKNOWN:
                    if (step.isOnline()) {
                        return step.getNextState();
                    }
                    step.showMessage(controller, R.string.mid_connect_to_internet);
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            return result;
        }

        /**
         * Hides the no-connection view on every exit, interrupted or not, undoing what showMessage
         * showed.
         */
        public static void onExit(ActivationStep step, ActivityController controller, boolean interrupted) {
            ch.evvarix.nfcapp.ui.activities.config.ActivityController.DefaultImpls.setNoConnectionVisible(
                    controller, false, null, 0, null, 14, null);
        }

        public static ActivityState<ActivityController> withController(ActivationStep step, ActivityController controller) {
            return ActivityState.DefaultImpls.withController(step, controller);
        }

        /**
         * Resuming runs the same check again, so the outcome is worked out afresh each time.
         */
        public static DeviceStatus getResumeResult(ActivationStep step, ActivityController controller) {
            return resolveRoleState(step, controller);
        }

        /**
         * Leaves the step waiting in view: loading is hidden, progress is shown, and the
         * no-connection view is shown with messageRes as its text.
         */
        public static void showMessage(ActivationStep step, ActivityController controller, Integer messageRes) {
            controller.setLoadingVisible(false);
            controller.setProgressVisible(true);
            ch.evvarix.nfcapp.ui.activities.config.ActivityController.DefaultImpls.setNoConnectionVisible(
                    controller, true, messageRes, 0, null, 12, null);
        }
    }
}
