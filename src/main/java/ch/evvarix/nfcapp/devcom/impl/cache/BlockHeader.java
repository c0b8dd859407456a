package ch.evvarix.nfcapp.devcom.impl.cache;

import ch.evvarix.nfcapp.model.config.HexTriplet;

import org.jetbrains.annotations.NotNull;

/**
 * An EEPROM block header. The header specifies the block's version, the (absolute) EEPROM offset, the size of the entire block and
 * whether the block is protected by a CRC.
 *
 */
public final class BlockHeader {

    private final DeviceHeader deviceHeader;

    private final int offset;
    /**
     * Covers the whole block, header included.
     */
    private final int size;
    /**
     * Built as (0, header version number, block version). EepromBlock reads the second component
     * as the addressing mode.
     */
    private final HexTriplet deviceVersion;
    /**
     * Stored and returned as the same array, without copying.
     */
    private final byte[] rawHeader;
    private final boolean hasCrc;

    public BlockHeader(@NotNull DeviceHeader deviceHeader, int offset, int size, @NotNull HexTriplet deviceVersion, @NotNull byte[] rawHeader, boolean hasCrc) {
        this.deviceHeader = deviceHeader;
        this.offset = offset;
        this.size = size;
        this.deviceVersion = deviceVersion;
        this.rawHeader = rawHeader;
        this.hasCrc = hasCrc;
    }

    @NotNull
    public DeviceHeader getDeviceHeader() {
        return deviceHeader;
    }

    @NotNull
    public HexTriplet getDeviceVersion() {
        return deviceVersion;
    }

    public int getSize() {
        return size;
    }

    public boolean hasCrc() {
        return hasCrc;
    }

    public int getOffset() {
        return offset;
    }

    @NotNull
    public byte[] getRawHeader() {
        return rawHeader;
    }

}
