/*
 * Checks the activity's NFC adapter and shows an AlertDialog when NFC is absent or switched off.
 * No dialog appears on an emulator or when NFC is on. In both dialogs, closing or cancelling
 * finishes the activity. When the caller asks for it and supplies OpenConnectionSettingsInfo, an
 * extra button runs the caller's Runnable to open another connection route.
 */
package ch.evvarix.nfcapp.assistantlog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;

import androidx.appcompat.app.AlertDialog;

import ch.evvarix.nfcapp.resources.LicenseStateStrings;
import ch.ergon.android.util.EmulatorDetector;

import kotlin.jvm.internal.Intrinsics;

public final class NfcAvailabilityDialog {
   private final Activity activity;
   private final NfcAvailabilityDialog.OpenConnectionSettingsInfo settingsInfo;

   public NfcAvailabilityDialog(Activity activity, NfcAvailabilityDialog.OpenConnectionSettingsInfo settingsInfo) {
      this.activity = activity;
      this.settingsInfo = settingsInfo;
   }

   public final Activity getActivity() {
      return this.activity;
   }

   /**
    * Call this from the activity, for example when it resumes; on each call it builds and shows at
    * most one dialog.
    */
   public final void showDialog(boolean offerConnectionSettings) {
      // On an emulator there is no NFC hardware to check, so the method returns without showing
      // anything.
      if (!EmulatorDetector.isEmulator()) {
         NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this.activity);
         AlertDialog.Builder builder;
         int messageResId;
         // NfcAdapter.getDefaultAdapter returns null when the device has no NFC support, which
         // leads to the "unavailable" dialog.
         if (adapter == null) {
            // The close button and cancel both finish the activity, so dismissing the dialog
            // leaves the screen instead of remaining on it without NFC.
            builder = (new AlertDialog.Builder(this.activity)).setTitle(LicenseStateStrings.nfcUnavailableTitle).setNegativeButton(LicenseStateStrings.closeLabel, new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dialog, int which) {
                  NfcAvailabilityDialog.this.getActivity().finish();
               }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
               @Override
               public final void onCancel(DialogInterface dialog) {
                  NfcAvailabilityDialog.this.getActivity().finish();
               }
            });
            // If an alternative is requested but no settingsInfo was given, control falls to the
            // else branch and shows the plain unavailable message.
            if (offerConnectionSettings && this.settingsInfo != null) {
               NfcAvailabilityDialog.OpenConnectionSettingsInfo info = this.settingsInfo;
               if (info != null) {
                  // Uses OpenSettingsClickListener as the positive button and switches to the
                  // message that mentions the alternative.
                  builder.setPositiveButton(info.getLabelResId(), new OpenSettingsClickListener(info));
                  messageResId = LicenseStateStrings.nfcUnavailableWithAlternativeMessage;
                  builder.setMessage(messageResId);
               }
            } else {
               messageResId = LicenseStateStrings.nfcUnavailableMessage;
               builder.setMessage(messageResId);
            }
         } else {
            // NFC is present and enabled, so no dialog is needed.
            if (adapter.isEnabled()) {
               return;
            }

            // The positive button opens the system NFC settings screen through the standard
            // android.settings.NFC_SETTINGS action and leaves the activity running.
            builder = (new AlertDialog.Builder(this.activity)).setTitle(LicenseStateStrings.nfcDisabledTitle).setMessage(LicenseStateStrings.nfcDisabledMessage).setPositiveButton(LicenseStateStrings.nfcSettingsLabel, new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dialog, int which) {
                  NfcAvailabilityDialog.this.getActivity().startActivity(new Intent("android.settings.NFC_SETTINGS"));
               }
            }).setNegativeButton(LicenseStateStrings.closeLabel, new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dialog, int which) {
                  NfcAvailabilityDialog.this.getActivity().finish();
               }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
               @Override
               public final void onCancel(DialogInterface dialog) {
                  NfcAvailabilityDialog.this.getActivity().finish();
               }
            });
            // Here settingsInfo is an optional third choice shown as the neutral button next to
            // the NFC settings and close buttons.
            if (offerConnectionSettings) {
               NfcAvailabilityDialog.OpenConnectionSettingsInfo info = this.settingsInfo;
               if (info != null) {
                  builder.setNeutralButton(info.getLabelResId(), new EnableNfcClickListener(info));
               }
            }
         }

         // Both branches reach this single show call with a fully configured builder.
         builder.show();
      }

   }

   /**
    * Bundles a button label resource id with the Runnable that opens the alternative connection
    * settings. Equality compares the id and uses the Runnable's own equals.
    */
   public static final class OpenConnectionSettingsInfo {
      private final int labelResId;
      private final Runnable openConnectionSettings;

      public OpenConnectionSettingsInfo(int labelResId, Runnable openConnectionSettings) {
         this.labelResId = labelResId;
         this.openConnectionSettings = openConnectionSettings;
      }

      public final int getLabelResId() {
         return this.labelResId;
      }

      public final Runnable getOpenConnectionSettings() {
         return this.openConnectionSettings;
      }

      @Override
      public boolean equals(Object other) {
         if (this != other) {
            if (other instanceof NfcAvailabilityDialog.OpenConnectionSettingsInfo) {
               NfcAvailabilityDialog.OpenConnectionSettingsInfo info = (NfcAvailabilityDialog.OpenConnectionSettingsInfo)other;
               if (this.labelResId == info.labelResId && Intrinsics.areEqual(this.openConnectionSettings, info.openConnectionSettings)) {
                  return true;
               }
            }

            return false;
         } else {
            return true;
         }
      }

      @Override
      public int hashCode() {
         int labelResId = this.labelResId;
         Runnable openConnectionSettings = this.openConnectionSettings;
         int runnableHash;
         if (openConnectionSettings != null) {
            runnableHash = openConnectionSettings.hashCode();
         } else {
            runnableHash = 0;
         }

         // Example: labelResId 5 with a null Runnable gives 5 * 31 + 0 = 155.
         return labelResId * 31 + runnableHash;
      }

      @Override
      public String toString() {
         return "OpenConnectionSettingsInfo(buttonLabelString=" + this.labelResId + ", openConnectionSettings=" + this.openConnectionSettings + ")";
      }
   }
}
