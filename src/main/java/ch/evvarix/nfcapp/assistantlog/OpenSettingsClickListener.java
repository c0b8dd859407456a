package ch.evvarix.nfcapp.assistantlog;

import android.content.DialogInterface;

/**
 * Runs the caller's connection-settings Runnable when clicked and ignores its arguments.
 * NfcAvailabilityDialog attaches it as the positive button when the device has no NFC adapter.
 */
final class OpenSettingsClickListener implements DialogInterface.OnClickListener {
   final NfcAvailabilityDialog.OpenConnectionSettingsInfo settingsInfo;

   OpenSettingsClickListener(NfcAvailabilityDialog.OpenConnectionSettingsInfo settingsInfo) {
      this.settingsInfo = settingsInfo;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.settingsInfo.getOpenConnectionSettings().run();
   }
}
