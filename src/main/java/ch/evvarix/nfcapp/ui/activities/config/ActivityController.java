/*
 * Declares the UI operations that activity states, StateHandler and DeviceConfigActivity call on
 * the hosting screen. These cover showing or hiding the status, error, no-connection,
 * report-error, cloud-pending and loading views, running the read/write progress bar, and
 * answering queries about device, cloud and loading status. StateHandler calls resolveState on
 * each transition and showState once the transition settles. DeviceConfigActivity calls
 * initializeController on creation, and calls resetView, showDefaultView and isStateAllowed when
 * finishing. The nested helper lets callers leave out trailing arguments by passing a bit mask
 * instead of values.
 */
package ch.evvarix.nfcapp.ui.activities.config;

import ch.evvarix.nfcapp.ui.activities.DeviceStatus;

import de.trox.flowcheck.R;

public interface ActivityController {
   void resetView();

   boolean isBusy();

   void showStateMessage(ActivityState<?> state, int messageResId);

   void startReadWriteProgressBar(int duration);

   void setImageViewVisible(boolean visible, Integer image, Integer text, boolean animated);

   boolean isDeviceConnected();

   void setReportErrorVisible(boolean visible, Integer title, int iconResId, Integer message);

   /**
    * Returning null tells StateHandler to fall back to the state's own enter or resume result; any
    * non-null status is used in its place.
    */
   DeviceStatus resolveState(DeviceStatus state);

   void setLoadingVisible(boolean visible);

   void showState(DeviceStatus state);

   void setNoConnectionVisible(boolean visible, Integer title, int iconResId, Integer message);

   boolean isCloudAvailable();

   boolean isLoading();

   void setCloudRequestPendingViewVisibleWithOptionalMessage(boolean visible, Integer message);

   void dismissDialogs();

   boolean isStateAllowed(DeviceStatus state);

   void showDefaultView();

   void initializeController();

   void stopReadWriteProgressBar();

   void showErrorMessage(boolean visible, Integer title, String message, boolean canProceed);

   void setProgressVisible(boolean visible);

   /**
    * Applies default argument values; bits of {@code mask} mark the arguments that take their default.
    */
   public static final class DefaultImpls {
      /**
       * Bit 1 stands for the first argument after the controller, 2 for the second, 4 for the
       * third and 8 for the fourth; a set bit replaces the passed value with the default. A
       * non-null handler is rejected before any delegation. Here bit 2 drops the message, so mask
       * 2 shows the pending view with no message.
       */
      public static void setCloudRequestPendingViewVisibleWithOptionalMessage(ActivityController controller, boolean visible, Integer message, int mask, Object handler) {
         if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setCloudRequestPendingViewVisibleWithOptionalMessage");
         }
         controller.setCloudRequestPendingViewVisibleWithOptionalMessage(visible, (mask & 2) != 0 ? null : message);
      }

      public static void showErrorMessage(ActivityController controller, boolean visible, Integer title, String message, boolean canProceed, int mask, Object handler) {
         if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showErrorMessage");
         }
         // Example: mask 6 passes a null title and a null message but keeps canProceed, while mask
         // 8 forces canProceed to false.
         controller.showErrorMessage(visible, (mask & 2) != 0 ? null : title, (mask & 4) != 0 ? null : message,
                 (mask & 8) != 0 ? false : canProceed);
      }

      public static void setImageViewVisible(ActivityController controller, boolean visible, Integer image, Integer text, boolean animated, int mask, Object handler) {
         if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setImageViewVisible");
         }
         controller.setImageViewVisible(visible, (mask & 2) != 0 ? null : image, (mask & 4) != 0 ? null : text,
                 (mask & 8) != 0 ? false : animated);
      }

      public static void setNoConnectionVisible(ActivityController controller, boolean visible, Integer title, int iconResId, Integer message, int mask, Object handler) {
         if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setNoConnectionVisible");
         }
         // Leaving out the icon (bit 4) substitutes R.drawable.ic_info_black, because the
         // primitive iconResId cannot default to null.
         controller.setNoConnectionVisible(visible, (mask & 2) != 0 ? null : title, (mask & 4) != 0 ? R.drawable.ic_info_black : iconResId,
                 (mask & 8) != 0 ? null : message);
      }

      public static void setReportErrorVisible(ActivityController controller, boolean visible, Integer title, int iconResId, Integer message, int mask, Object handler) {
         if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setReportErrorVisible");
         }
         controller.setReportErrorVisible(visible, (mask & 2) != 0 ? null : title, (mask & 4) != 0 ? R.drawable.ic_info_black : iconResId,
                 (mask & 8) != 0 ? null : message);
      }

      public static void startReadWriteProgressBar(ActivityController controller, int duration, int mask, Object handler) {
         if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: startReadWriteProgressBar");
         }
         // Only bit 1 is checked because duration is the sole argument; mask 1 runs the bar with a
         // duration of 8.
         controller.startReadWriteProgressBar((mask & 1) != 0 ? 8 : duration);
      }
   }
}
