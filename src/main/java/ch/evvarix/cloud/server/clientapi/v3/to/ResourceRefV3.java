/*
 * Identifies a resource by its id string. DeviceRefV3 is the same reference typed as a device and
 * adds no fields.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

public class ResourceRefV3 {

    private String id;

    public ResourceRefV3() { /* for deserialization */ }

    public ResourceRefV3(final String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static class DeviceRefV3 extends ResourceRefV3 {

        public DeviceRefV3() { /* for deserialization */ }

        public DeviceRefV3(final String id) {
            super(id);
        }
    }
}
