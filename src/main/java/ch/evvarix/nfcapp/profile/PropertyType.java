/*
 * Kinds of property value, with extractData turning raw bytes into the matching Java value.
 * INTEGER reads big-endian bytes as two's complement when signed and as a magnitude otherwise, so
 * {0xFF} gives -1 signed and 255 unsigned. STRING decoding is left to the supplied
 * encoder/decoder. REAL reads 4 bytes as a float and anything else as a double; fewer than 8 bytes
 * then throws BufferUnderflowException.
 */
package ch.evvarix.nfcapp.profile;

import androidx.annotation.Keep;

import ch.evvarix.nfcapp.model.raw.SerialNumber;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;

@Keep
public enum PropertyType {
    INTEGER,
    STRING,
    SERIAL,
    REAL;

    public Object extractData(byte[] value, boolean isSigned, StringPropertyEncoderDecoder encoderDecoder) {

        switch (this) {
            case INTEGER:

                BigDecimal numberValue;
                if (isSigned) {
                    // An empty array throws NumberFormatException here, while the unsigned branch
                    // turns it into 0.
                    BigInteger integer = new BigInteger(value);
                    numberValue = new BigDecimal(integer);
                } else {
                    BigInteger unsignedInteger = new BigInteger(1, value);
                    numberValue = new BigDecimal(unsignedInteger);
                }

                return numberValue;

            case STRING:
                return encoderDecoder.decode(value);

            case SERIAL:
                return new SerialNumber(value);

            case REAL:
                int bitLength = value.length * Byte.SIZE;
                ByteBuffer byteBuffer = ByteBuffer.wrap(value);

                double realValue;
                if (bitLength == Float.SIZE) {
                    realValue = byteBuffer.getFloat();
                } else {
                    realValue = byteBuffer.getDouble();
                }
                // new BigDecimal(double) keeps the exact binary value, so 0.1f becomes
                // 0.100000001490116119384765625 rather than 0.1.
                return new BigDecimal(realValue);

            default:
                throw new UnsupportedOperationException("Method not implemented for PropertyType " + this.name());
        }
    }

}
