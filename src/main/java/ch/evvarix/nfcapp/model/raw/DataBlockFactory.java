package ch.evvarix.nfcapp.model.raw;

import ch.evvarix.nfcapp.e.DeviceDataAccessor;
import ch.evvarix.nfcapp.model.config.impl.ByteBufferDataBlock;

/**
 * Creates the data block that gives property access to one EEPROM block.
 */
public class DataBlockFactory {

    public DeviceDataAccessor create(byte[] data, int offset) {
        ByteBufferDataBlock block = new ByteBufferDataBlock(offset);
        block.setRawData(data);
        return block;
    }
}
