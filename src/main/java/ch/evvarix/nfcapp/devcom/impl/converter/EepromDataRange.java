/*
 * Immutable value describing a memory range to transfer: its start byte address, its length and
 * the header version that readers use to pick a data offset. Equality and hashing cover all three
 * fields.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

public final class EepromDataRange {
    /**
     * Length and address are shorts, so values above 32767 cannot be represented.
     */
    private final short dataLength;
    private final short startAddress;
    public final short getDataLength() {
        return this.dataLength;
    }

    public final int getHeaderVersion() {
        return this.headerVersion;
    }

    public final short getStartAddress() {
        return this.startAddress;
    }

    private final int headerVersion;


    public EepromDataRange(short startAddress, short dataLength, int headerVersion) {
        this.startAddress = startAddress;
        this.dataLength = dataLength;
        this.headerVersion = headerVersion;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof EepromDataRange) {
                EepromDataRange range = (EepromDataRange)other;
                if (this.startAddress == range.startAddress && this.dataLength == range.dataLength && this.headerVersion == range.headerVersion) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        // Combines the three fields with multiplier 31. For example, start 1, length 2 and version
        // 4 give (31+2)*31+4 = 1027.
        return (this.startAddress * 31 + this.dataLength) * 31 + this.headerVersion;
    }

    public String toString() {
        return "EepromDataRange(startAddress=" + this.startAddress + ", dataLength=" + this.dataLength + ", headerVersion=" + this.headerVersion + ")";
    }
}
