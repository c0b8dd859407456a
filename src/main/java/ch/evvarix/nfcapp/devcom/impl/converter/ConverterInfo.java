/*
 * Describes a Bluetooth converter by its BLE address and name, optionally tied to a live
 * BLEPeripheral. The peripheral constructor copies the address, name and battery level and keeps
 * the peripheral. The address/name constructor leaves it unconnected with battery level -1.
 * Equality and hash code use only the address, so one device reached from different sources
 * compares equal.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral;
import at.cisc.gatewaycommunicationlibrary.acl.exception.ConverterException;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

public class ConverterInfo {
    private final String address;
    private String name;
    /**
     * Stays -1 when built from address and name only.
     */
    private int batteryLevel = -1;
    private BLEPeripheral peripheral;

    public ConverterInfo(BLEPeripheral converter) {
        this(converter.getPeripheral().getAddress(), converter.getName());
        this.batteryLevel = converter.getMetadata().getBatteryLevel();
        this.peripheral = converter;
    }

    public ConverterInfo(String address, String beaconName) {
        // Null becomes an empty string, so equals and hashCode never see a null address.
        this.address = Strings.nullToEmpty(address);
        this.name = Strings.nullToEmpty(beaconName);
    }

    /**
     * The peripheral is set only by the peripheral constructor, so this shows how the object was
     * built, not whether the link is still up.
     */
    public boolean isConnected() {
        return peripheral != null;
    }


    public String getAddress() {
        return address;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public String getName() {
        return name;
    }

    /**
     * Does nothing without a peripheral. The stored name is read back from the peripheral after
     * writing, so it holds whatever the device reports. If writeGatewayName throws, the field
     * keeps the old name although peripheral.setName has already run.
     */
    public void setName(String name) throws ConverterException {
        if(peripheral == null)
            return;
        peripheral.setName(name);
        peripheral.writeGatewayName(name);
        this.name = peripheral.getName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact class, so subclasses never compare equal.
        if (o == null || ConverterInfo.class != o.getClass()) {
            return false;
        }
        ConverterInfo that = (ConverterInfo) o;
        return Objects.equal(address, that.address);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(address);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("address", address)
                .add("name", getName())
                .add("batteryLevel", getBatteryLevel())
                .toString();
    }

}
