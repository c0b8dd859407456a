/*
 * Reads and writes device memory over a BLE peripheral in 4-byte blocks, with a CRC-32 kept in the
 * last four bytes of each transferred range. Writes stamp the CRC into the new image and then hand
 * it to the shared EepromWriter, which sends only the 32-byte chunks that differ from the old
 * image. Reads fetch the range, check its CRC and wrap it with an offset chosen from the header
 * version. Disconnecting sets a control bit through SramOperations over a BleSectorTransport built
 * on the same peripheral.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral;

import ch.evvarix.nfcapp.devcom.impl.ConnectionState;
import ch.evvarix.nfcapp.devcom.impl.Crc32Util;
import ch.evvarix.nfcapp.devcom.impl.MpCommand;
import ch.evvarix.nfcapp.devcom.impl.MpOperation;
import ch.evvarix.nfcapp.devcom.impl.cache.DeviceHeader;
import ch.evvarix.nfcapp.devcom.impl.cache.SramOperations;
import ch.evvarix.nfcapp.model.eeprom.EepromData;
import ch.ergon.android.util.AppLog;

import java.io.IOException;
import java.util.Arrays;

public final class BleEepromAccess implements EepromAccess {
    private final BLEPeripheral peripheral;

    public BleEepromAccess(BLEPeripheral blePeripheral) {
        this.peripheral = blePeripheral;
    }

    @Override
    public boolean isEepromPresent() {
        // Reports memory as present in every case, without contacting the peripheral.
        return true;
    }

    @Override
    public void disconnect() {
        SramOperations.factory.create(new BleSectorTransport(peripheral)).setControlBit();
    }

    @Override
    public void writeEeprom(EepromDataRange dataRange, byte[] oldDeviceData, byte[] newDeviceData) {
        // The CRC is written before the writer compares old and new data, so the four trailing
        // bytes are compared and sent like any other bytes. The call is given the offset of the
        // last four bytes and the index range 0 to length-5 before them.
        Crc32Util.writeCrc(newDeviceData, newDeviceData.length - 4, 0, newDeviceData.length - 4 - 1);
        // Block size 4 and chunk size 32 are fixed for this transport, so a range starting at
        // address 64 maps to block 16.
        WRITER.writeEeprom(this.peripheral, dataRange, oldDeviceData, newDeviceData, BleEepromAccess.LOG, 4, 32);
    }

    private static final AppLog.TaggedLogger LOG;
    public static final Companion Companion = new Companion();

    static {
        AppLog.TaggedLogger logger = new AppLog.TaggedLogger(BleEepromAccess.class);
        LOG = logger;
    }

    @Override
    public EepromData readEeprom(EepromDataRange dataRange) throws IOException {
        // Addresses are byte offsets, and dividing by the 4-byte block size gives the block index:
        // address 64 becomes block 16.
        int startBlock = dataRange.getStartAddress() / 4;
        LOG.debug("Reading %d bytes at block %d", dataRange.getDataLength(), startBlock);
        byte[] res = this.peripheral.readDataBlock((short) startBlock, dataRange.getDataLength());
        byte[] data = res;
        // Uses the same layout that writeEeprom produces: the CRC in the final four bytes,
        // covering everything before them.
        Crc32Util.checkCrc(data, data.length - 4, 0, data.length - 4 - 1);

        int headerOffset = 0;
        DeviceHeader.HeaderVersion headerVersion = DeviceHeader.HeaderVersion.Companion.fromNumber(dataRange.getHeaderVersion());
        // Version 4 headers keep offset 0. Any other version passes that version's block size as a
        // negative offset into EepromData.
        switch (headerVersion) {
            case DHV_VERSION_4:
                break;
            default:
                headerOffset = headerVersion.getBlockSize();
                break;
        }

        return new EepromData(data, -headerOffset);
    }

    @Override
    public short getTunnelStatusCode(ConnectionState mpTunnelCheckResult) {
        // The status code is the protocol version's code narrowed to a short.
        return (short) mpTunnelCheckResult.getProtocolVersion().getCode();
    }

    @Override
    public byte[] sendMpCommand(MpOperation mpCommand, byte... parameterBytes) {
        // Only builds the command bytes; nothing is sent to the peripheral here. The parameters
        // are copied first, so later changes by the caller don't reach the built command.
        return MpCommand.buildCommand(mpCommand, Arrays.copyOf(parameterBytes, parameterBytes.length));
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
