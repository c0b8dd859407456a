package ch.evvarix.nfcapp.assistantlog;

import android.content.DialogInterface;

/**
 * Runs the caller's connection-settings Runnable when clicked and ignores the dialog and button
 * index. NfcAvailabilityDialog attaches it as the neutral button when NFC exists but is switched
 * off.
 */
final class EnableNfcClickListener implements DialogInterface.OnClickListener {
   final NfcAvailabilityDialog.OpenConnectionSettingsInfo settingsInfo;

   EnableNfcClickListener(NfcAvailabilityDialog.OpenConnectionSettingsInfo settingsInfo) {
      this.settingsInfo = settingsInfo;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.settingsInfo.getOpenConnectionSettings().run();
   }
}
