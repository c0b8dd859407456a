/*
 * Single protocol version byte, exposed through getCode to callers in this package.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

enum ProtocolCode {
    PROTOCOL_VERSION((byte) 0x06);

    private final byte code;

    ProtocolCode(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return this.code;
    }
}
