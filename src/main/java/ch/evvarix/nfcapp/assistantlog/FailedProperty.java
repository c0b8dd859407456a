package ch.evvarix.nfcapp.assistantlog;

import ch.evvarix.nfcapp.profile.DeviceProperty;

/**
 * Pairs a DeviceProperty with the exception recorded for it; PartialProfileException keeps a list
 * of these as its missing properties.
 */
public final class FailedProperty {
   private final DeviceProperty property;
   private final Exception error;

   public FailedProperty(DeviceProperty property, Exception error) {
      this.property = property;
      this.error = error;
   }

   public final Exception getError() {
      return this.error;
   }

   public final DeviceProperty getProperty() {
      return this.property;
   }
}
