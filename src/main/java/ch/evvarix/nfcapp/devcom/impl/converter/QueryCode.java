/*
 * Package-private byte codes for three kinds of query, each read back through getCode.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

enum QueryCode {
    NFC_PROTOCOL_QUERY_RESULT((byte) 0x10),
    MP_TUNNEL_STATE((byte) 0x11),
    SERIES_NUMBER((byte) 0x12);

    private final byte code;

    QueryCode(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return this.code;
    }
}
