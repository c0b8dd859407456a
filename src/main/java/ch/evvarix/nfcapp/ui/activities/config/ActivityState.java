/*
 * Extends a device status with lifecycle hooks that StateHandler drives. onExit runs when a state
 * is left, getEnterResult on first entry or getResumeResult on re-entry, and onEnter once the
 * resulting status is shown. The nested helper supplies shared defaults that implementations such
 * as InitialState delegate to.
 */
package ch.evvarix.nfcapp.ui.activities.config;

import ch.evvarix.nfcapp.ui.activities.DeviceStatus;

public interface ActivityState<CT extends ActivityController> extends DeviceStatus {
   boolean isInterruptible();

   void onEnter(CT controller);

   DeviceStatus getEnterResult(CT controller);

   DeviceStatus getResumeResult(CT controller);

   void onExit(CT controller, boolean finishing);

   ActivityState<CT> withController(CT controller);

   public static final class DefaultImpls {
      public static <CT extends ActivityController> void onEnter(ActivityState<? super CT> state, CT controller) {
      }

      public static <CT extends ActivityController> DeviceStatus getEnterResult(ActivityState<? super CT> state, CT controller) {
         return state;
      }

      public static <CT extends ActivityController> boolean isInterruptible(ActivityState<? super CT> state) {
         return false;
      }

      public static <CT extends ActivityController> void onExit(ActivityState<? super CT> state, CT controller, boolean finishing) {
      }

      @SuppressWarnings("unchecked")
      public static <CT extends ActivityController> ActivityState<CT> withController(ActivityState<? super CT> state, CT controller) {
         // Returning the same instance makes DeviceConfigActivity.onBackPressed see no change and
         // continue with its normal back handling.
         return (ActivityState<CT>) (ActivityState) state;
      }

      public static <CT extends ActivityController> DeviceStatus getResumeResult(ActivityState<? super CT> state, CT controller) {
         return state.getEnterResult(controller);
      }
   }
}
