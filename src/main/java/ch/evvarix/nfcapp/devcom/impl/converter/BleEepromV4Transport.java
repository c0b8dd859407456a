/*
 * Reads and writes EEPROM ranges on a BLE peripheral that counts addresses in 4-byte blocks,
 * keeping a CRC32 in the last four bytes of each buffer. Writing refreshes the CRC of both the old
 * and new buffers and hands them to WRITER.writeEepromDefaultBlock. Reading converts the range's
 * start to a block number and checks the CRC at the same place. Presence and disconnect go through
 * EepromHooks.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral;

import ch.evvarix.nfcapp.devcom.impl.ConnectionState;
import ch.evvarix.nfcapp.devcom.impl.Crc32Util;
import ch.evvarix.nfcapp.devcom.impl.MpCommand;
import ch.evvarix.nfcapp.devcom.impl.MpOperation;
import ch.evvarix.nfcapp.model.eeprom.EepromData;
import ch.ergon.android.util.AppLog.TaggedLogger;

class BleEepromV4Transport implements EepromAccess {

    private static final TaggedLogger LOG = new TaggedLogger(BleEepromV4Transport.class);

    private final BLEPeripheral peripheral;


    BleEepromV4Transport(BLEPeripheral peripheral) {
        this.peripheral = peripheral;
    }


    @Override
    public boolean isEepromPresent() {
        return EepromHooks.isWriteSupported(this);
    }

    @Override
    public void disconnect() {
        EepromHooks.reset(this);
    }

    @Override
    public void writeEeprom(EepromDataRange range, byte[] oldData, byte[] newData) {

        // oldData only gets a fresh CRC when it covers the whole range; a shorter oldData is
        // passed on unchanged. For a 64-byte range and 64-byte oldData, the CRC goes into bytes 60
        // to 63.
        if (oldData.length >= range.getDataLength()) {

            // write CRC value into oldData after calculating the CRC
            Crc32Util.writeCrc(oldData, oldData.length - 4, 0, oldData.length - 4 - 1);
        }

        // write CRC value into newData after calculating the CRC
        Crc32Util.writeCrc(newData, newData.length - 4, 0, newData.length - 4 - 1);
        // The trailing 4 is the same figure readEeprom divides the start address by.
        WRITER.writeEepromDefaultBlock(peripheral, range, oldData, newData, LOG, 4);
    }

    @Override
    public EepromData readEeprom(EepromDataRange range) {

        // the peripheral addresses data in blocks of 4 bytes
        int offset = range.getStartAddress() / 4;
        // Integer division drops the remainder: start 32 gives block 8, and start 34 also gives
        // block 8, so an unaligned start reads from the start of its block.
        LOG.debug("Reading %d bytes at block %d", range.getDataLength(), offset);

        byte[] reading = peripheral.readDataBlock((short) offset, range.getDataLength());

        // Checks the CRC at the offset writeEeprom uses, so the buffer length must match the
        // length used on write.
        Crc32Util.checkCrc(reading, reading.length - 4, 0, reading.length - 4 - 1);
        // Unlike the older transport, no address is attached to the result.
        return new EepromData(reading);
    }

    @Override
    public short getTunnelStatusCode(ConnectionState state) {
        // Constant for every connection state.
        return (short) 0xFC;
    }

    @Override
    public byte[] sendMpCommand(MpOperation operation, byte... params) {
        return MpCommand.buildCommand(operation, params);
    }
}
