/*
 * Describes adding one device as a resource operation. The payload holds the serial number, sic,
 * name and connection time, and the public constructor pairs that payload with OP_ADD.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.Date;

/**
 * Registers a device for the current user: op "ADD" with the device's identity as data.
 */
public class DeviceAddOperationV3 extends ResourceOpV3<DeviceAddOperationV3.DeviceAddDataV3> {

    DeviceAddOperationV3() { /* for deserialization */ }

    public DeviceAddOperationV3(final DeviceAddDataV3 data) {
        // The operation kind is fixed here; callers only choose the data.
        super(OP_ADD, data);
    }

    public static class DeviceAddDataV3 {

        private String serialNumber;
        private String sic;
        private String name;
        private Date connectionTime;

        DeviceAddDataV3() { /* for deserialization */ }

        /**
         * Stores the four values as given, without any checks, so null fields pass through
         * unchanged.
         */
        public DeviceAddDataV3(final String serialNumber, final String sic, final String name, final Date connectionTime) {
            this.serialNumber = serialNumber;
            this.sic = sic;
            this.name = name;
            this.connectionTime = connectionTime;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public String getSic() {
            return sic;
        }

        public String getName() {
            return name;
        }

        public Date getConnectionTime() {
            return connectionTime;
        }
    }
}
