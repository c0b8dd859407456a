/*
 * Reports a ConnectionException raised while a profile was only partly processed. It lists the
 * properties that completed and, as FailedProperty entries, those that failed with their errors.
 * Shorter constructors fill the missing lists with empty lists.
 */
package ch.evvarix.nfcapp.assistantlog;

import ch.evvarix.nfcapp.profile.DeviceProperty;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PartialProfileException extends ConnectionException {
   private final List<DeviceProperty> completedProperties;
   private final List<FailedProperty> missingProperties;

   public PartialProfileException(Exception cause, ConnectionException.ConnectionRemedy remedy) {
      // Mask 8 makes the bridge constructor replace the null missing list with an empty one, so
      // both lists are non-null here.
      this(cause, CollectionsKt.emptyList(), remedy, null, 8, null);
   }

   public PartialProfileException(Exception cause, List<DeviceProperty> completedProperties, ConnectionException.ConnectionRemedy remedy) {
      this(cause, completedProperties, remedy, CollectionsKt.emptyList());
   }

   public PartialProfileException(Exception cause, List<DeviceProperty> completedProperties, ConnectionException.ConnectionRemedy remedy, List<FailedProperty> missingProperties) {
      super(cause, remedy);
      // The lists are stored as given, so later changes the caller makes to them show through the
      // getters.
      this.completedProperties = completedProperties;
      this.missingProperties = missingProperties;
   }

   // Uses an empty list of missing properties when bit 8 of the mask is set
   public PartialProfileException(Exception cause, List completedProperties, ConnectionException.ConnectionRemedy remedy, List missingProperties, int mask, DefaultConstructorMarker marker) {
      // Example: mask 8 gives 8 & 8 = 8, so the result is an empty list; mask 0 keeps the list
      // that was passed, even when it is null.
      this(cause, completedProperties, remedy, (mask & 8) != 0 ? CollectionsKt.emptyList() : missingProperties);
   }

   public final List<DeviceProperty> getCompletedProperties() {
      return this.completedProperties;
   }

   public final List<FailedProperty> getMissingProperties() {
      return this.missingProperties;
   }
}
