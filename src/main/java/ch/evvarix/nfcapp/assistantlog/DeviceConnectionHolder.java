/*
 * Wraps one NfcConnection passed in at construction and keeps it in a final field.
 */
package ch.evvarix.nfcapp.assistantlog;

public class DeviceConnectionHolder {
   private final NfcConnection connection;

   public DeviceConnectionHolder(NfcConnection connection) {
      this.connection = connection;
   }
}
