/*
 * Holds a snapshot of a connected device: its version, serial number, configuration, transport,
 * and EEPROM CRC state. The constructor derives deviceType from the transport's mode. compare
 * checks this snapshot against another and returns a DeviceStateComparison whose isUnchanged is
 * true only when neither the serial number nor the type changed.
 */
package ch.evvarix.nfcapp.assistantlog;

import ch.evvarix.nfcapp.devcom.impl.ConnectionState;
import ch.evvarix.nfcapp.devcom.impl.LockState;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.config.HexTriplet;
import ch.evvarix.nfcapp.model.raw.SerialNumber;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceState {
   private final HexTriplet deviceVersion;
   private final SerialNumber serialNumber;
   private final Configuration config;
   private final ConnectionState transport;
   private final DeviceState.EepromCrcState eepromCrcState;
   /**
    * Never null, because the constructor falls back to LockState.UNKNOWN.
    */
   private final LockState deviceType;

   public DeviceState(HexTriplet deviceVersion, SerialNumber serialNumber, Configuration config, ConnectionState transport, DeviceState.EepromCrcState eepromCrcState) {
      this.deviceVersion = deviceVersion;
      this.serialNumber = serialNumber;
      this.config = config;
      this.transport = transport;
      this.eepromCrcState = eepromCrcState;
      // Falls back to UNKNOWN when no transport or mode is available
      LockState mode;
      if (transport == null || (mode = transport.getMode()) == null) {
         mode = LockState.UNKNOWN;
      }

      this.deviceType = mode;
   }

   /**
    * The serial number counts as changed when the other serial number is null or differs, so two
    * states that both lack a serial number still report a change.
    */
   public final DeviceState.DeviceStateComparison compare(DeviceState otherDeviceState) {
      SerialNumber otherSerialNumber = otherDeviceState.serialNumber;
      boolean serialChanged;
      if (otherSerialNumber != null && Intrinsics.areEqual(otherSerialNumber, this.serialNumber)) {
         serialChanged = false;
      } else {
         serialChanged = true;
      }

      boolean typeChanged;
      // The type counts as changed when this state's type is UNKNOWN or when the two types differ
      // in isAccessible. Two different lock states with the same accessibility therefore count as
      // the same type. Only this side's UNKNOWN forces a change; the other side's UNKNOWN is
      // judged through isAccessible alone.
      if (this.deviceType != LockState.UNKNOWN && otherDeviceState.deviceType.isAccessible() == this.deviceType.isAccessible()) {
         typeChanged = false;
      } else {
         typeChanged = true;
      }

      return new DeviceState.DeviceStateComparison(serialChanged, typeChanged);
   }

   public final HexTriplet getDeviceVersion() {
      return this.deviceVersion;
   }

   public final Configuration getConfig() {
      return this.config;
   }

   public final DeviceState.EepromCrcState getEepromCrcState() {
      return this.eepromCrcState;
   }

   public final LockState getDeviceType() {
      return this.deviceType;
   }

   public final SerialNumber getSerialNumber() {
      return this.serialNumber;
   }

   public final ConnectionState getTransport() {
      return this.transport;
   }

   public static enum EepromCrcState {
      UNKNOWN,
      VALID,
      INVALID
   }

   public static final class DeviceStateComparison {
      private final boolean serialChanged;
      private final boolean typeChanged;

      public DeviceStateComparison(boolean serialChanged, boolean typeChanged) {
         this.serialChanged = serialChanged;
         this.typeChanged = typeChanged;
      }

      /**
       * Example: the same serial number and matching accessibility give false and false, so this
       * returns true; any true flag makes it return false.
       */
      public final boolean isUnchanged() {
         boolean unchanged;
         if (!this.serialChanged && !this.typeChanged) {
            unchanged = true;
         } else {
            unchanged = false;
         }

         return unchanged;
      }

      public final boolean isTypeChanged() {
         return this.typeChanged;
      }

      public final boolean isSerialChanged() {
         return this.serialChanged;
      }
   }
}
