/*
 * Tells a client where one device's API is reached (endpoint and device id) and how to
 * authenticate there. The nested Authentication pairs a type with credentials. Neither class has
 * setters, so values come from the constructors or from deserialization.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

/**
 * Where and how the device API of one device is reached.
 */
public class DeviceApiAccessV3 {

    private String apiEndpoint;
    private String deviceId;
    private Authentication authentication;

    /**
     * Leaves all three fields null, including authentication.
     */
    public DeviceApiAccessV3() { /* for deserialization */ }

    public DeviceApiAccessV3(final String apiEndpoint, final String deviceId, final Authentication authentication) {
        this.apiEndpoint = apiEndpoint;
        this.deviceId = deviceId;
        this.authentication = authentication;
    }

    public String getApiEndpoint() {
        return apiEndpoint;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Authentication getAuthentication() {
        return authentication;
    }

    /**
     * Type and credentials are plain strings that are kept as given, and nothing here checks how
     * they relate.
     */
    public static class Authentication {

        private String type;
        private String credentials;

        public Authentication() { /* for deserialization */ }

        public Authentication(final String type, final String credentials) {
            this.type = type;
            this.credentials = credentials;
        }

        public String getType() {
            return type;
        }

        public String getCredentials() {
            return credentials;
        }
    }
}
