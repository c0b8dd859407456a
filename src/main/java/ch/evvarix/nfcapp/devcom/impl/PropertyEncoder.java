package ch.evvarix.nfcapp.devcom.impl;

import ch.evvarix.nfcapp.model.raw.SerialNumber;
import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.PropertyType;
import ch.ergon.android.util.AppLog.TaggedLogger;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.Arrays;

import static com.google.common.base.Preconditions.checkArgument;

/**
 * Turns typed property values into the fixed-length byte form given by
 * DeviceProperty.getLength().
 */
public class PropertyEncoder {

    private static final TaggedLogger LOG = new TaggedLogger(PropertyEncoder.class);

    /**
     * Encodes the value of the property.
     * <p>
     * supported property types are seen in the class {@link PropertyType}
     *
     * @param property the property to which to write the value
     * @param value    the value to write
     * @return the value as byteArray
     */
    public byte[] encode(DeviceProperty property, Object value) {
        byte[] bytes;
        // SERIAL values must be SerialNumber, or the cast throws ClassCastException; their length
        // is not checked against getLength().
        if (property.getType() == PropertyType.SERIAL) {
            bytes = ((SerialNumber) value).toBytes();
        } else if (property.getType() == PropertyType.STRING) {
            bytes = encodeString(property, value);
        } else if (property.getType() == PropertyType.INTEGER) {
            bytes = encodeInteger(property, value);
        } else if (property.getType() == PropertyType.REAL) {
            bytes = encodeReal(property, value);
        } else {
            // Any type other than SERIAL, STRING, INTEGER or REAL is rejected.
            throw new IllegalArgumentException("Unsupported property type: " + property.getType());
        }
        return bytes;
    }

    private byte[] encodeReal(DeviceProperty property, Object value) {
        checkArgument(
                value instanceof BigDecimal,
                "Value of property %s is expected to be of type Number, but is of type %s with value %s",
                property.getPropertyName(),
                value != null ? value.getClass().getSimpleName() : "null", value
        );
        BigDecimal decimal = (BigDecimal) value;
        // A negative value is allowed only for signed properties; zero passes either way.
        checkArgument(decimal.signum() >= 0 || property.isSigned(), "Property %s is defined to be unsigned, but the encoded value is negative.", property.getPropertyName());
        byte[] bytes = new byte[property.getLength()];
        // Length 4 stores a big-endian float. Any other length stores an 8-byte double at the
        // start, so that length must be at least 8.
        if (property.getLength() == 4) {
            ByteBuffer.wrap(bytes).putFloat(decimal.floatValue());
        } else {
            ByteBuffer.wrap(bytes).putDouble(decimal.doubleValue());
        }
        return bytes;
    }

    private byte[] encodeString(DeviceProperty property, Object value) {
        checkArgument(value instanceof String);
        // Pre-filled with spaces so a shorter encoding is right-padded; for example, "AB" at
        // length 6 becomes "AB" followed by four spaces.
        byte[] bytes = new byte[property.getLength()];
        Arrays.fill(bytes, (byte) ' ');
        byte[] res = property.getEncoderDecoder().encode((String) value, property.getLength());
        // A null encoding leaves the field all spaces; a longer one is truncated to the property
        // length.
        if (res != null) {
            if (res.length <= bytes.length) {
                System.arraycopy(res, 0, bytes, 0, res.length);
            } else {
                System.arraycopy(res, 0, bytes, 0, bytes.length);
            }
        }
        return bytes;
    }

    /**
     * Longer input keeps its last getLength() bytes; for example, 10 bytes cut to 8 drops the
     * first 2. Shorter input is only logged and returned unchanged.
     */
    public byte[] fitToLength(byte[] bytes, DeviceProperty property) {
        if (bytes.length < property.getLength()) {
            LOG.errorMessage("Data length for property '%s' is too small: expected %d bytes, got %d bytes", property.getPropertyName(), property.getLength(), bytes.length);
        } else if (bytes.length > property.getLength()) {
            LOG.errorMessage("Cutting data of property '%s': expected %d bytes, got: %d bytes", property.getPropertyName(), property.getLength(), bytes.length);
            bytes = Arrays.copyOfRange(bytes, bytes.length - property.getLength(), bytes.length);
        }
        return bytes;
    }

    public byte[] encodeInteger(DeviceProperty property, Object value) {
        checkArgument(
                value instanceof BigDecimal,
                "Value of property %s is expected to be of type Number, but is of type %s with value %s",
                property.getPropertyName(),
                value != null ? value.getClass().getSimpleName() : "null", value
        );
        BigDecimal decimal = (BigDecimal) value;
        checkArgument(decimal.signum() >= 0 || property.isSigned(), "Property %s is defined to be unsigned, but the encoded value is negative.", property.getPropertyName());
        // All branches write big-endian and leave any unwritten leading bytes zero.
        byte[] bytes = new byte[property.getLength()];
        if (property.getLength() == 1) {
            // Narrowing keeps only the low bits; for example, 300 is stored as 0x2C.
            bytes[0] = decimal.byteValue();
        } else if (property.getLength() == 2) {
            System.arraycopy(ByteBuffer.allocate(2).putShort(decimal.shortValue()).array(), 0, bytes, 0, 2);
        } else if (property.getLength() == 4) {
            System.arraycopy(ByteBuffer.allocate(4).putInt(decimal.intValue()).array(), 0, bytes, 0, 4);
        } else {
            // Two's-complement bytes of the unscaled value, so the result ignores the scale.
            byte[] res = decimal.unscaledValue().toByteArray();
            boolean arrayLargerThanLong = res.length > Long.BYTES;
            // More than 8 bytes happens when a leading sign byte is added; for example, 2^63 gives
            // 00 80 00 .. 00, and the first byte is skipped.
            int offset = arrayLargerThanLong ? 1 : 0;
            if (!arrayLargerThanLong && property.getLength() == Long.BYTES) {
                byte[] longBytes = ByteBuffer.allocate(Long.BYTES).putLong(decimal.longValue()).array();
                System.arraycopy(longBytes, 0, bytes, 0, Long.BYTES);
            } else {
                int length = arrayLargerThanLong ? Long.BYTES : res.length;
                int copied = Math.min(length, property.getLength());
                // Right-aligned in the field; leading bytes stay zero, so negative values are not
                // sign-extended. A longer value keeps only its low bytes.
                System.arraycopy(res, offset + length - copied, bytes, property.getLength() - copied, copied);
            }
        }
        return bytes;
    }
}
