/*
 * Holds the result of a connection check: the lock state, the NFC protocol version and, when
 * known, the serial number and firmware version. The shorter constructors delegate to the
 * four-argument one with null for the missing values.
 */
package ch.evvarix.nfcapp.devcom.impl;

import ch.evvarix.nfcapp.model.raw.SerialNumber;
import ch.evvarix.nfcapp.model.raw.version.FirmwareVersion;

import com.google.common.base.Optional;

public class ConnectionState {

    private final LockState mode;
    private final NfcProtocolVersion protocolVersion;
    private final Optional<SerialNumber> serialNumber;
    private final Optional<FirmwareVersion> extra;

    public ConnectionState(LockState mode, NfcProtocolVersion protocolVersion) {
        this(mode, protocolVersion, null, null);
    }

    public ConnectionState(LockState mode, NfcProtocolVersion protocolVersion, SerialNumber serialNumber) {
        this(mode, protocolVersion, serialNumber, null);
    }

    public ConnectionState(LockState mode, NfcProtocolVersion protocolVersion, SerialNumber serialNumber, FirmwareVersion extra) {
        this.mode = mode;
        this.protocolVersion = protocolVersion;
        // Guava's fromNullable turns a null argument into Optional.absent(), so getSerialNumber
        // and getExtra never return null. Callers test isPresent() instead of comparing with null.
        this.serialNumber = Optional.fromNullable(serialNumber);
        this.extra = Optional.fromNullable(extra);
    }

    public Optional<FirmwareVersion> getExtra() {
        return extra;
    }

    public LockState getMode() {
        return mode;
    }

    public NfcProtocolVersion getProtocolVersion() {
        return protocolVersion;
    }

    public Optional<SerialNumber> getSerialNumber() {
        return serialNumber;
    }
}
