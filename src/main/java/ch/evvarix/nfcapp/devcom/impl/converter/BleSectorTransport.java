/*
 * Carries NFC tunnel traffic over a BLE peripheral. Selecting SECTOR_0 performs a read at block 0
 * and throws away the data, and SECTOR_1 is rejected. Tunnel requests go through transceive, with
 * the last two bytes stripped from the response.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral;

import ch.evvarix.nfcapp.devcom.impl.cache.EepromSector;
import ch.evvarix.nfcapp.devcom.impl.cache.NfcTunnel;

import java.util.Arrays;

final class BleSectorTransport implements NfcTunnel {
   public static final Companion Companion = new Companion();
   private final BLEPeripheral blePeripheral;

   public BleSectorTransport(BLEPeripheral blePeripheral) {
      this.blePeripheral = blePeripheral;
   }

   @Override
   public void setSectorLayout(EepromSector sector) {
      // A sector without a case here falls through and does nothing.
      switch(sector) {
      case SECTOR_0:
         // The read result is discarded; the call is made only for its effect on the peripheral.
         this.blePeripheral.readDataBlock((short)0, (short)4);
         return;
      case SECTOR_1:
         throw new UnsupportedOperationException("Selecting " + sector + " is not supported");
      }

   }

   @Override
   public byte[] sendTunnelRequest(byte[] command) {
      byte[] result = this.blePeripheral.transceive(command);
      // drop the last two bytes of the response
      if(result.length >= 2) {
         result = Arrays.copyOf(result, result.length - 2);
      }

      return result;
   }

   /**
    * Has no members beyond its private constructor.
    */
   public static final class Companion {
      private Companion() {
      }
   }
}
