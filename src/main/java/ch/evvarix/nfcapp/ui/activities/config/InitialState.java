/*
 * Provides the single starting state INIT, which StateHandler holds when constructed and after
 * reset. Each status query delegates to a DefaultCapabilityChecks helper. Every lifecycle method
 * uses the ActivityState defaults: not interruptible, no-op enter and exit hooks, and INIT itself
 * as both the enter and the resume result.
 */
package ch.evvarix.nfcapp.ui.activities.config;

import ch.evvarix.nfcapp.ui.activities.DefaultCapabilityChecks;
import ch.evvarix.nfcapp.ui.activities.DeviceStatus;

/**
 * The initial state before any other state has been entered.
 */
public enum InitialState implements ActivityState<ActivityController> {
   INIT;

   @Override
   public boolean isSupported() {
      return DefaultCapabilityChecks.isNeverUnlocked(this);
   }

   @Override
   public boolean isConnected() {
      return DefaultCapabilityChecks.isNeverPaired(this);
   }

   @Override
   public boolean isLocked() {
      return DefaultCapabilityChecks.isNeverFaulty(this);
   }

   @Override
   public boolean isReady() {
      return DefaultCapabilityChecks.isNeverActive(this);
   }

   @Override
   public boolean isError() {
      return DefaultCapabilityChecks.isNeverReady(this);
   }

   @Override
   public boolean isEnabled() {
      return DefaultCapabilityChecks.isNeverConnected(this);
   }

   @Override
   public boolean isPowerOn() {
      return DefaultCapabilityChecks.isNeverBusy(this);
   }

   @Override
   public boolean isInterruptible() {
      // While the activity's current status is INIT, this false value makes DeviceConfigActivity's
      // start, pause, resume and stop return early. Leaving INIT never triggers dismissDialogs.
      return ActivityState.DefaultImpls.isInterruptible(this);
   }

   @Override
   public ActivityState<ActivityController> withController(ActivityController controller) {
      return ActivityState.DefaultImpls.withController(this, controller);
   }

   @Override
   public void onEnter(ActivityController controller) {
      ActivityState.DefaultImpls.onEnter(this, controller);
   }

   @Override
   public DeviceStatus getEnterResult(ActivityController controller) {
      // Returning INIT itself settles a transition into INIT at once: StateHandler shows it and
      // calls onEnter.
      return ActivityState.DefaultImpls.getEnterResult(this, controller);
   }

   @Override
   public DeviceStatus getResumeResult(ActivityController controller) {
      return ActivityState.DefaultImpls.getResumeResult(this, controller);
   }

   @Override
   public void onExit(ActivityController controller, boolean finishing) {
      ActivityState.DefaultImpls.onExit(this, controller, finishing);
   }
}
