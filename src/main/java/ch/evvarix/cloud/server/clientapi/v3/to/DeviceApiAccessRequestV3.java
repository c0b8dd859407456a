/*
 * Models a request for access to a device API, made of a broker id, the API name and version, and
 * a description of the device. It can be made directly through its constructors or through
 * Builder. Builder starts from a null broker id with empty Api and Device objects and replaces
 * parts one call at a time. Each builder setter swaps a whole nested object rather than editing
 * its fields, so the order of calls decides which values remain.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import ch.evvarix.cloud.server.deviceapi.base.client.util.AbstractBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class DeviceApiAccessRequestV3 {

    private String brokerId;
    private Api api;
    private Device device;

    DeviceApiAccessRequestV3() { /* for deserialization */ }
    public DeviceApiAccessRequestV3(final String brokerId, final Api api, final Device device) {
        this.brokerId = brokerId;
        this.api = api;
        this.device = device;
    }

    // <editor-fold desc="getters">

    public Api getApi() {
        return api;
    }

    public String getBrokerId() {
        return brokerId;
    }

    public Device getDevice() {
        return device;
    }

    // </editor-fold>

    public static class Api {

        private String name;
        private String version;

        Api() { /* for deserialization */ }
        public Api(final String name, final String version) {
            this.name = name;
            this.version = version;
        }

        // <editor-fold desc="getters">

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }

        // </editor-fold>

    }

    /**
     * Describes the device: NFC id, sic, serial number, optional connection time, a
     * String-to-String software module map and a data profile string.
     */
    public static class Device {

        private String nfcId;
        private String sic;
        private String serialNumber;
        private Date connectionTime;

        private Map<String, String> softwareModuleVersions = new HashMap<>();

        private String dataProfile;

        Device() { /* for deserialization */ }
        public Device(final String nfcId, final String sic) {
            // The shorter constructors all delegate to the six-argument one. They fill missing
            // fields with null and a fresh empty map, so getSoftwareModuleVersions is never null
            // for them.
            this(nfcId, sic, null, null, new HashMap<>(), null);
        }
        public Device(final String nfcId, final String sic,
                      final String serialNumber) {
            this(nfcId, sic, serialNumber, null, new HashMap<>(), null);
        }
        public Device(final String nfcId, final String sic,
                      final String serialNumber,
                      final Date connectionTime) {
            this(nfcId, sic, serialNumber, connectionTime, new HashMap<>(), null);
        }
        public Device(final String nfcId, final String sic,
                      final String serialNumber,
                      final Date connectionTime,
                      final Map<String, String> softwareModuleVersions,
                      final String dataProfile) {
            this.nfcId = nfcId;
            this.sic = sic;
            this.serialNumber = serialNumber;
            this.connectionTime = connectionTime;
            // The full constructor keeps the caller's map reference as given. A null argument
            // leaves the map null, and later changes by the caller show through the getter.
            this.softwareModuleVersions = softwareModuleVersions;
            this.dataProfile = dataProfile;
        }

        // <editor-fold desc="getters">

        public Date getConnectionTime() {
            return connectionTime;
        }

        public String getDataProfile() {
            return dataProfile;
        }

        public String getNfcId() {
            return nfcId;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public String getSic() {
            return sic;
        }

        public Map<String, String> getSoftwareModuleVersions() {
            return softwareModuleVersions;
        }

        // </editor-fold>

    }

    // ******************************** B U I L D E R **************************************************

    public static class Builder extends AbstractBuilder<DeviceApiAccessRequestV3> {

        public Builder() {
            // The starting request has a null broker id and uses the no-argument Api and Device
            // constructors. All their String and Date fields stay null until set, and the Device
            // module map starts empty.
            super(new DeviceApiAccessRequestV3(null, new Api(), new Device()));
        }

        public Builder setApi(final String name, final String version) {
            // Replaces the Api object whole by handing the inherited modify a lambda over the
            // target.
            modify(target -> target.api = new Api(name, version));
            return this;
        }

        public Builder setBrokerId(final String brokerId) {
            modify(target -> target.brokerId = brokerId);
            return this;
        }

        public Builder setDevice(final String nfcId, final String sic) {
            // Each setDevice variant replaces the entire Device. For example, setDevice(nfc, sic,
            // serial) followed by setDevice(nfc, sic) leaves serialNumber null.
            modify(target -> target.device = new Device(nfcId, sic));
            return this;
        }

        public Builder setDevice(final String nfcId, final String sic,
                                 final String serialNumber) {
            modify(target -> target.device = new Device(nfcId, sic, serialNumber));
            return this;
        }

        public Builder setDevice(final String nfcId, final String sic,
                                 final String serialNumber,
                                 final Date connectionTime,
                                 final Map<String, String> softwareModuleVersions,
                                 final String dataProfile) {
            modify(target -> target.device = new Device(nfcId, sic, serialNumber, connectionTime, softwareModuleVersions, dataProfile));
            return this;
        }

        public Builder setDeviceApiVersion(final String version) {
            // Shorthand for setApi with the fixed name "device-api", so setDeviceApiVersion("3")
            // yields Api("device-api", "3").
            return this.setApi("device-api", version);
        }

    }

}
