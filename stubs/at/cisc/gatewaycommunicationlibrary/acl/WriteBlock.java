// Stand-in for the gateway library's class of the same name (the library is not served by any
// registry); written from the app's calls.
package at.cisc.gatewaycommunicationlibrary.acl;

/**
 * Data to write at a block address (byte address / 4) of the device's EEPROM.
 */
public class WriteBlock {
    private final byte[] data;
    private final int blockAddress;

    public WriteBlock(byte[] data, int blockAddress) {
        this.data = data;
        this.blockAddress = blockAddress;
    }

    public byte[] getData() {
        return data;
    }

    public int getBlockAddress() {
        return blockAddress;
    }
}
