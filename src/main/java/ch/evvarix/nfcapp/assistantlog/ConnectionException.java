/*
 * Carries a ConnectionRemedy with each connection-level IOException so callers can choose how to
 * react, for example by retrying, asking for power, or rejecting the device. The nested subclasses
 * format their own messages, set a fixed remedy, and keep the expected and actual values for
 * display.
 */
package ch.evvarix.nfcapp.assistantlog;

import java.io.IOException;

public class ConnectionException extends IOException {
   private final ConnectionException.ConnectionRemedy remedy;

   public ConnectionException(Exception cause, ConnectionException.ConnectionRemedy remedy) {
      super(cause);
      this.remedy = remedy;
   }

   public ConnectionException(String message, ConnectionException.ConnectionRemedy remedy) {
      super(message);
      this.remedy = remedy;
   }

   public ConnectionException(String message, Exception cause, ConnectionException.ConnectionRemedy remedy) {
      super(message, cause);
      this.remedy = remedy;
   }

   public ConnectionException.ConnectionRemedy getRemedy() {
      return this.remedy;
   }

   public static class WrongDeviceTypeException extends ConnectionException {
      String actualType;
      String expectedType;

      public WrongDeviceTypeException(String expectedType, String actualType) {
         // Example: expected "A" and actual "B" give the message "Wrong device type. Expected A,
         // found B." with the remedy WRONG_DEVICE_TYPE.
         super("Wrong device type. Expected " + expectedType + ", found " + actualType + ".", ConnectionException.ConnectionRemedy.WRONG_DEVICE_TYPE);
         this.expectedType = expectedType;
         this.actualType = actualType;
      }

      /**
       * This package-private constructor lets subclasses supply their own message and remedy while
       * reusing the two stored fields.
       */
      WrongDeviceTypeException(String message, String expectedType, String actualType, ConnectionException.ConnectionRemedy remedy) {
         super(message, remedy);
         this.expectedType = expectedType;
         this.actualType = actualType;
      }

      public String getActualType() {
         return this.actualType;
      }

      public String getExpectedType() {
         return this.expectedType;
      }
   }

   /**
    * The serial numbers are stored in the inherited type fields, so getExpectedType and
    * getActualType return serials here. Because this class extends WrongDeviceTypeException, a
    * catch of that type also catches serial mismatches, so put the more specific catch first.
    */
   public static class WrongSerialNumberException extends ConnectionException.WrongDeviceTypeException {
      public WrongSerialNumberException(String expected, String actual) {
         super("Wrong serial number. Expected " + expected + ", found " + actual + ".", expected, actual, ConnectionException.ConnectionRemedy.WRONG_SERIAL_NUMBER);
      }
   }

   public static enum ConnectionRemedy {
      TRY_AGAIN,
      TURN_POWER_ON,
      BLE_COMMUNICATION_ERROR,
      PROFILE_MISMATCH,
      EEPROM_UNINITIALIZED,
      WRONG_POWER_STATE,
      WRONG_SERIAL_NUMBER,
      WRONG_DEVICE_TYPE,
      UNSUPPORTED_TAG,
      NOT_ALL_VALUES_WRITTEN,
      WRITE_STOPPED_ON_CLOSE_NFC_CONNECTION_FLAG
   }
}
