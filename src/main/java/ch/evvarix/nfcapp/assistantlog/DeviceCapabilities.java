/*
 * Describes what a connected device supports and gives access to its communication channel and
 * protocol handler. Default methods delegate to static helpers, so by default a device is
 * readable, not writable, and needs a profile check unless an implementation overrides them.
 */
package ch.evvarix.nfcapp.assistantlog;

import ch.evvarix.nfcapp.devcom.impl.MpLogin;
import ch.evvarix.nfcapp.devcom.impl.converter.ConverterInfo;

public interface DeviceCapabilities {
   boolean canReconnect();

   default boolean canRead() {
      return DeviceCapabilitiesDefaults.isDefaultReadable(this);
   }

   /**
    * This delegates to isDefaultDisabled, which returns false, so writing stays off unless an
    * implementation overrides canWrite.
    */
   default boolean canWrite() {
      return DeviceCapabilitiesDefaults.isDefaultDisabled(this);
   }

   MpLogin getCommunicationChannel();

   ConverterInfo getProtocolHandler();

   boolean isTagSupported();

   /**
    * This delegates to isDefaultWritable, which returns true, so a profile check is required by
    * default.
    */
   default boolean requiresProfileCheck() {
      return DeviceCapabilitiesDefaults.isDefaultWritable(this);
   }

   public final class DeviceCapabilitiesDefaults {
      public static boolean isDefaultDisabled(DeviceCapabilities capabilities) {
         return false;
      }

      public static boolean isDefaultReadable(DeviceCapabilities capabilities) {
         return true;
      }

      public static boolean isDefaultWritable(DeviceCapabilities capabilities) {
         return true;
      }
   }
}
