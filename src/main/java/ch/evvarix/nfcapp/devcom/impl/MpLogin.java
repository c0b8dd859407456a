/*
 * Four-byte MP login value held as a list of bytes. It can be built from four bytes or from an
 * eight-character hex string, and turned back into a byte array or hex. Equality and hash code
 * depend only on the byte values, so a login parsed from hex equals a constant that has the same
 * bytes.
 */
package ch.evvarix.nfcapp.devcom.impl;

import ch.ergon.android.util.ByteUtils;

import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;

public final class MpLogin {

    public static final Companion Companion = new Companion();
    public static final MpLogin DEFAULT = new MpLogin((byte) 0, (byte) 0, (byte) 0, (byte) 0);
    /**
     * Its bytes are 0x00, 0x00, 0x19, 0x19, since 25 is 0x19.
     */
    public static final MpLogin ELEVATED_ACCESS = new MpLogin((byte) 0, (byte) 0, (byte) 25, (byte) 25);
    private final List<Byte> byteList;

    /**
     * The this(...) call must come first in Java, so the string is parsed before its length is
     * checked. Any input that is not exactly eight characters is rejected only after parsing.
     */
    public MpLogin(String hexString) {
        this(kotlin.collections.ArraysKt.asList(ByteUtils.fromHexString(hexString)));
        if (!(hexString.length() == 8)) {
            throw new IllegalArgumentException("hexString must consist of 8 hex characters".toString());
        }
    }

    public MpLogin(byte byte1, byte byte2, byte byte3, byte byte4) {
        this(CollectionsKt.listOf(new Byte[]{Byte.valueOf(byte1), Byte.valueOf(byte2), Byte.valueOf(byte3), Byte.valueOf(byte4)}));
    }

    private MpLogin(List<Byte> byteList) {
        this.byteList = byteList;
    }

    public final byte[] toBytes() {
        return CollectionsKt.toByteArray(this.byteList);
    }

    public final String toHexString() {
        return ByteUtils.encodeHex(this.toBytes());
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof MpLogin) {
                MpLogin other = (MpLogin) o;
                // The byte lists are compared element by element, so two logins built separately
                // with the same bytes are equal.
                if (Objects.equals(byteList, other.byteList)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return byteList != null ? byteList.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "MpLogin(byteList=" + byteList + ")";
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
