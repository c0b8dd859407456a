/*
 * Adds a display name to a resource reference. The name has no setter or constructor, so it is
 * filled only through deserialization.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

public class DisplayableResourceRefV3 extends ResourceRefV3 {

    private String displayName;

    public DisplayableResourceRefV3() { /* for deserialization */ }

    public String getDisplayName() {
        return displayName;
    }
}
