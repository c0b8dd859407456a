/*
 * Holds the current ActivityState for one controller, starting from INIT and returning there on
 * reset. transitionTo exits the old state and lets the controller override the next status.
 * Failing that, it takes the state's enter result, or its resume result when re-entering the same
 * state. dispatchState then either chains into a further transition or shows the status.
 */
package ch.evvarix.nfcapp.ui.activities.config;

import ch.evvarix.nfcapp.ui.activities.DeviceStatus;

/**
 * Manages the current device status of the activity.
 */
public final class StateHandler {
   private ActivityState<? super ActivityController> state;
   private final ActivityController controller;

   public StateHandler(ActivityController controller) {
      this.controller = controller;
      this.state = InitialState.INIT;
   }

   private final void dispatchState(DeviceStatus status) {
      // A different ActivityState chains on: entering X whose enter result is Y exits X and enters
      // Y. Anything else is shown, and onEnter runs only for an ActivityState.
      if (status instanceof ActivityState && !status.equals(this.state)) {
         this.transitionTo((ActivityState<?>) status);
      } else {
         this.controller.showState(status);
         if (status instanceof ActivityState) {
            this.state.onEnter(this.controller);
         }
      }

   }

   public final void refreshState() {
      this.transitionTo(this.state);
   }

   @SuppressWarnings("unchecked")
   public final ActivityState<ActivityController> getCurrentState() {
      return (ActivityState) this.state;
   }

   public final void reset() {
      this.controller.dismissDialogs();
      this.state.onExit(this.controller, true);
      this.state = InitialState.INIT;
   }

   @SuppressWarnings("unchecked")
   public final void transitionTo(ActivityState<?> state) {
      DeviceStatus nextState;
      if (this.state.equals(state)) {
         nextState = this.controller.resolveState(this.state);
         if (nextState == null) {
            nextState = this.state.getResumeResult(this.controller);
         }
      } else {
         if (this.state.isInterruptible() && !state.isInterruptible()) {
            this.controller.dismissDialogs();
         }

         this.state.onExit(this.controller, false);
         this.state = (ActivityState) state;
         nextState = this.controller.resolveState(state);
         if (nextState == null) {
            nextState = this.state.getEnterResult(this.controller);
         }
      }

      this.dispatchState(nextState);
   }
}
