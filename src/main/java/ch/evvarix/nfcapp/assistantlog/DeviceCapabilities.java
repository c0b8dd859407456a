package ch.evvarix.nfcapp.assistantlog;

import ch.evvarix.nfcapp.devcom.impl.MpLogin;
import ch.evvarix.nfcapp.devcom.impl.converter.ConverterInfo;

public interface DeviceCapabilities {
   boolean canReconnect();

   boolean canRead();

   boolean canWrite();

   MpLogin getCommunicationChannel();

   ConverterInfo getProtocolHandler();

   boolean isTagSupported();

   boolean requiresProfileCheck();

   public final class DeviceCapabilitiesDefaults {
      /**
       * Each default ignores its argument and returns a constant: not disabled, readable and
       * writable. Changing one affects every caller that relies on it.
       */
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
