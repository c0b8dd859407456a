/*
 * Fixes ActivityState to the config ActivityController and provides DefaultImpls, whose static
 * methods pass each lifecycle call unchanged to ActivityState.DefaultImpls. Implementing enums
 * such as ErrorState call these from their overrides, so they get ActivityState's default
 * behaviour while still being typed as StateDefinition.
 */
package ch.evvarix.nfcapp.ui.activities.mid;

import ch.evvarix.nfcapp.ui.activities.DeviceStatus;
import ch.evvarix.nfcapp.ui.activities.config.ActivityController;
import ch.evvarix.nfcapp.ui.activities.config.ActivityState;

public interface StateDefinition extends ActivityState<ActivityController> {

    /**
     * Each method takes the state as an explicit first argument, because implementors call it
     * passing this.
     */
    final class DefaultImpls {
        public static void onEnter(StateDefinition state, ActivityController controller) {
            ActivityState.DefaultImpls.onEnter(state, controller);
        }

        public static DeviceStatus getEnterResult(StateDefinition state, ActivityController controller) {
            return ActivityState.DefaultImpls.getEnterResult(state, controller);
        }

        public static boolean isInterruptible(StateDefinition state) {
            return ActivityState.DefaultImpls.isInterruptible(state);
        }

        public static void onExit(StateDefinition state, ActivityController controller, boolean interrupted) {
            ActivityState.DefaultImpls.onExit(state, controller, interrupted);
        }

        public static ActivityState<ActivityController> withController(StateDefinition state,
                ActivityController controller) {
            return ActivityState.DefaultImpls.withController(state, controller);
        }

        public static DeviceStatus getResumeResult(StateDefinition state, ActivityController controller) {
            return ActivityState.DefaultImpls.getResumeResult(state, controller);
        }
    }
}
