/*
 * Reads and writes one EEPROM region at the fixed address 0x34 of a BLE peripheral, guarded by a
 * CRC32 that Crc32Util handles with the arguments 0, 4 and 118 on both paths. The range supplies
 * the read length and is not used on write. isEepromPresent and disconnect are handed to
 * EepromHooks, and sendMpCommand only encodes bytes.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral;
import at.cisc.gatewaycommunicationlibrary.acl.WriteBlock;

import ch.evvarix.nfcapp.devcom.impl.ConnectionState;
import ch.evvarix.nfcapp.devcom.impl.Crc32Util;
import ch.evvarix.nfcapp.devcom.impl.MpCommand;
import ch.evvarix.nfcapp.devcom.impl.MpOperation;
import ch.evvarix.nfcapp.model.eeprom.EepromData;
import ch.ergon.android.util.AppLog.TaggedLogger;

import com.google.common.collect.ImmutableList;

class BleEepromTransport implements EepromAccess {

    private static final TaggedLogger LOG = new TaggedLogger(BleEepromTransport.class);

    private final BLEPeripheral peripheral;

    BleEepromTransport(BLEPeripheral peripheral) {
        this.peripheral = peripheral;
    }

    /**
     * Every read and write uses this one address, whatever the range's start address.
     */
    private short getEepromAddress() {
        return 0x34;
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
        LOG.debug("Writing data to EEPROM");

        // write CRC value into newData after calculating the CRC
        Crc32Util.writeCrc(newData, 0, 4, 118);
        // newData already carries its CRC here, so the bytes logged and sent are the caller's
        // array as modified in place.
        LOG.debug("Writing %d bytes at address 0x%X", newData.length, getEepromAddress());
        // The whole buffer goes out as a single block, and oldData is not used at all.
        WriteBlock write = new WriteBlock(newData, getEepromAddress());
        peripheral.writeDataBlocks(ImmutableList.of(write));
    }

    @Override
    public EepromData readEeprom(EepromDataRange range) {

        LOG.debug("Reading %d bytes at address 0x%X", range.getDataLength(), getEepromAddress());

        // Only the range's length is taken, so two ranges of equal length read the same bytes.
        byte[] reading = peripheral.readDataBlock(getEepromAddress(), range.getDataLength());

        // Uses the same CRC arguments as writeEeprom, so a block written here passes this check on
        // read-back.
        Crc32Util.checkCrc(reading, 0, 4, 118);
        return new EepromData(reading, getEepromAddress());
    }

    @Override
    public short getTunnelStatusCode(ConnectionState state) {
        // The same code is returned for every connection state.
        return (short) 0x4000;
    }

    @Override
    public byte[] sendMpCommand(MpOperation operation, byte... params) {
        // Only encodes the command; the peripheral is not touched, and RequestBatcher uses these
        // bytes to size its batches.
        return MpCommand.buildCommand(operation, params);
    }
}
