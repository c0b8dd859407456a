/*
 * Presents a BLE peripheral as a TagConnection without doing any Bluetooth I/O itself. The
 * connected state is a plain flag that connect, close and setActive switch, and the tag id is the
 * name given at construction. setTimeout and transceive throw UnsupportedOperationException. The
 * null-tag and same-tag checks are handed to TagConnections.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral;

import ch.evvarix.nfcapp.devcom.impl.TagConnection;
import ch.evvarix.nfcapp.devcom.impl.TagConnections;
import ch.evvarix.nfcapp.devcom.impl.TagType;

public class BleConverterPeripheral implements TagConnection {
    private final BLEPeripheral peripheral;
    private final String name;
    private final TagType state;
    /**
     * Starts false and changes only through connect, close or setActive, never through traffic on
     * the peripheral.
     */
    private boolean active;

    public BleConverterPeripheral(BLEPeripheral peripheral, String name, TagType state) {
        this.peripheral = peripheral;
        this.name = name;
        this.state = state;
    }

    @Override
    public void setTimeout(int timeout) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void connect() {
        // Only sets the flag, so isConnected reports true from here on even if the peripheral
        // cannot be reached.
        active = true;
    }

    @Override
    public String getTagId() {
        return name;
    }

    public BLEPeripheral getPeripheral() {
        return peripheral;
    }

    @Override
    public boolean isNullTag() {
        return TagConnections.isNullId(this);
    }

    public TagType getState() {
        return state;
    }

    @Override
    public void close() {
        this.active = false;
    }

    @Override
    public byte[] transceive(byte[] command) {
        throw new UnsupportedOperationException();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public boolean isConnected() {
        return active;
    }

    @Override
    public boolean isSameTag(TagConnection other) {
        return TagConnections.isSameTag(this, other);
    }
}
