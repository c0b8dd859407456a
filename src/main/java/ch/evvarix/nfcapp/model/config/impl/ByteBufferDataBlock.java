/*
 * Holds one block of device EEPROM bytes in a ByteBuffer and reads or writes typed property values
 * at positions derived from each property's address minus the block's starting offset. setRawData
 * replaces the bytes with a copy. getProperty reads a slice and hands it to the property type for
 * decoding. setProperty dispatches on the property type to encode an integer, real, serial number
 * or string in place. Multi-byte numbers use the ByteBuffer default big-endian order.
 */
package ch.evvarix.nfcapp.model.config.impl;

import android.annotation.SuppressLint;

import ch.evvarix.nfcapp.e.DeviceDataAccessor;
import ch.evvarix.nfcapp.model.raw.SerialNumber;
import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.PropertyType;
import ch.evvarix.nfcapp.profile.StringPropertyEncoderDecoder;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.Arrays;

import static com.google.common.base.Preconditions.checkArgument;

public class ByteBufferDataBlock implements DeviceDataAccessor {
    /**
     * EEPROM address of the first byte in the buffer; every property address is translated
     * relative to it.
     */
    private final int offset;
    private ByteBuffer buffer;

    /**
     * Starts with an empty buffer, so any property read or write falls outside it and throws until
     * setRawData supplies bytes.
     */
    public ByteBufferDataBlock(int offset) {
        this.offset = offset;
        setRawData(new byte[0]);
    }

    private ByteBuffer getBuffer() {
        return buffer;
    }

    private int getBufferPosition(DeviceProperty property) {
        // For example, address 0x110 with offset 0x100 gives buffer index 0x10; addresses below
        // the offset are rejected rather than turned into a negative index.
        int pos = property.getAddress() - offset;
        if (pos < 0) {
            throw new IllegalStateException(String.format("Property '%s' has illegal EEPROM address (0x%x). Addresses must be greater than global EEPROM offset (0x%x)",
                    property.getPropertyName(), property.getAddress(), offset));
        }
        return pos;
    }

    private void putInteger(DeviceProperty property, Object propertyValue) {
        checkArgument(
                propertyValue instanceof BigDecimal, "Value of property %s is expected to be of type Number, but is of type %s with value %s",
                property.getPropertyName(),
                propertyValue != null ? propertyValue.getClass().getSimpleName() : "null",
                propertyValue);

        BigDecimal value = (BigDecimal) propertyValue;

        // The property length selects the encoding width, and BigDecimal narrowing keeps only the
        // low-order bits, so 300 stored in one byte becomes 44.
        if (property.getLength() == 1) {
            getBuffer().put(getBufferPosition(property), value.byteValue());
        }
        else if (property.getLength() == 2) {
            getBuffer().putShort(getBufferPosition(property), value.shortValue());
        }
        else if (property.getLength() == 4) {
            getBuffer().putInt(getBufferPosition(property), value.intValue());
        }
        else if (property.getLength() == 8) {
            byte[] bytes = new byte[property.getLength()];
            byte[] valueBytes = value.unscaledValue().toByteArray();

            // When the unscaled value's two's-complement bytes fit in eight, longValue is written
            // with putLong; otherwise the eight bytes after the first are copied right-aligned
            // into the field. For example, 2^63 gives nine bytes 00 80 00 00 00 00 00 00 00, and
            // skipping the leading zero byte writes 80 00 00 00 00 00 00 00.
            boolean shortVal = valueBytes.length <= 8;
            int offset = shortVal ? 0 : 1;
            int __cnt = shortVal ? valueBytes.length : 8;

            if (shortVal && property.getLength() == 8) {
                getBuffer().putLong(getBufferPosition(property), value.longValue());
            }
            else {
                System.arraycopy(valueBytes, offset, bytes, property.getLength() - __cnt, __cnt);
                // Relative put after setting the position, so the buffer position moves past the
                // field; every other writer sets its own position first.
                getBuffer().position(getBufferPosition(property));
                buffer.put(bytes);
            }
        }
        else {
            throw new RuntimeException("Illegal number length " + property.getLength() + " of " + property.getPropertyName());
        }
    }

    private void putReal(DeviceProperty property, Object propertyValue) {
        checkArgument(
                propertyValue instanceof BigDecimal, "Value of property %s is expected to be of type Number, but is of type %s with value %s",
                property.getPropertyName(),
                propertyValue != null ? propertyValue.getClass().getSimpleName() : "null",
                propertyValue);

        BigDecimal value = (BigDecimal) propertyValue;

        // Four-byte properties are stored as float; every other length is written as an eight-byte
        // double.
        if (property.getLength() == 4) {
            getBuffer().putFloat(getBufferPosition(property), value.floatValue());
        }
        else {
            getBuffer().putDouble(getBufferPosition(property), value.doubleValue());
        }
    }

    @Override
    public Object getProperty(DeviceProperty property) {
        // Only properties with EEPROM access are mapped into this block.
        checkArgument(property.getAccessMode().hasEepromAccess());
        byte data[] = new byte[property.getLength()];
        // Reads the property's length of bytes from its buffer index, then lets the property type
        // decode them with its signedness and codec.
        getBuffer().position(getBufferPosition(property));
        getBuffer().get(data);
        return property.getType().extractData(data, property.isSigned(), property.getEncoderDecoder());
    }

    @Override
    public byte[] getRawData() {
        // Returns the buffer's backing array itself, so later setProperty calls show up in an
        // array a caller already holds.
        return buffer.array();
    }

    @Override
    public int getDataSize() {
        // Reports the starting EEPROM offset given at construction.
        return offset;
    }

    @Override
    public void setProperty(DeviceProperty property, Object value) {
        checkArgument(property.getAccessMode().hasEepromAccess());
        if (property.getType() == PropertyType.INTEGER) {
            putInteger(property, value);
        }
        else if (property.getType() == PropertyType.REAL) {
            putReal(property, value);
        }
        else if (property.getType() == PropertyType.SERIAL) {
            // The number of bytes written comes from SerialNumber.toBytes, not from the property
            // length.
            byte[] data = ((SerialNumber) value).toBytes();
            getBuffer().position(getBufferPosition(property));
            getBuffer().put(data);
        }
        else if (property.getType() == PropertyType.STRING) {
            // Non-string values are turned into text with String.valueOf before encoding.
            putString(getBufferPosition(property), String.valueOf(value), property.getLength(), property.getEncoderDecoder());
        }
        else {
            throw new RuntimeException("Illegal property type " + property.getType() + " of " + property.getPropertyName());
        }
    }

    @Override
    public void setRawData(byte[] data) {
        // Wraps a copy, so later changes to the caller's array do not reach this block.
        this.buffer = ByteBuffer.wrap(Arrays.copyOf(data, data.length));
    }

    protected void putString(int bufferPosition, String value, int len, StringPropertyEncoderDecoder codec) {
        // The codec receives the field length; a null result leaves the buffer untouched.
        byte[] bytes = codec.encode(value, len);
        if (bytes != null) {
            buffer.position(bufferPosition);
            buffer.put(bytes);
        }
    }


    /**
     * Suppresses the lint warning about String.format without an explicit locale.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        return String.format("%s:", ByteBufferDataBlock.class.getSimpleName());
    }
}
