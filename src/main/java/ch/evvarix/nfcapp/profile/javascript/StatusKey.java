/*
 * Keys under which status values appear in the JavaScript value map. Each constant carries the
 * string used as the map key.
 */
package ch.evvarix.nfcapp.profile.javascript;

public enum StatusKey {
   DISPLAY_VALUE_PROPERTY_NAME("DISPLAY_VALUE"),
   IS_DEVICE_POWERED("IS_DEVICE_POWERED"),
   HAS_VALID_RELEASE_CODE("HAS_VALID_RELEASE_CODE"),
   IS_DEBUG_MODE_ACTIVE("IS_DEBUG_MODE_ACTIVE"),
   EVVARIX_ID_EMAIL("EVVARIX_ID_EMAIL"),
   EVVARIX_USER_ID("EVVARIX_USER_ID");

   private final String keyName;

   private StatusKey(String keyName) {
      this.keyName = keyName;
   }

   public final String getKeyName() {
      return this.keyName;
   }
}
