/*
 * Transfer object for a network of devices: name, type and display name are set through setters,
 * and the devices are a list of NetworkDevice entries, each with an address and a serial number.
 * The list has no setter, so callers and deserializers fill it through getDevices().
 */
package ch.evvarix.cloud.server.deviceapi.v2.to;

import java.util.ArrayList;
import java.util.List;

/**
 * A network of devices behind one device, e.g. the slaves of a broker.
 */
public class DeviceNetworkV2 {

    private String name;
    private String type;
    private String displayName;
    /**
     * Final and created empty, so getDevices() never returns null. It returns this live list, so
     * changes made through it change this object.
     */
    private final List<NetworkDevice> devices = new ArrayList<>();

    public DeviceNetworkV2() { /* for deserialization */ }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<NetworkDevice> getDevices() {
        return devices;
    }

    public static class NetworkDevice {

        private String address;
        private String serialNumber;

        public NetworkDevice() { /* for deserialization */ }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }
    }
}
