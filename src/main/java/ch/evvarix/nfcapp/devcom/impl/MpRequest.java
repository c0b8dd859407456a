package ch.evvarix.nfcapp.devcom.impl;

import com.google.common.base.MoreObjects;
import com.google.common.io.BaseEncoding;

import java.util.Arrays;

/**
 * Contains the Command ID and the unmodifiable parameter data of an NFC-MP request.
 */
public final class MpRequest {

    /**
     * {@link BaseEncoding} instance that can be used to encode byte arrays in a human-readable
     * format.
     *
     * @return The {@link BaseEncoding} for MP data
     */
    public static BaseEncoding getHexEncoding() {
        // The shared encoder writes uppercase hex with a space between bytes, e.g. {0x0A, 0xFF}
        // becomes "0A FF".
        return hexEncoding;
    }

    public MpRequest(MpOperation command, byte[] params) {
        this.command = command;
        // Stores a copy, so later changes to the caller's array do not alter the request. A null
        // params array fails here.
        this.params = Arrays.copyOf(params, params.length);
    }

    public MpOperation getCommand() {
        return command;
    }

    public byte[] getParams() {
        // Returns a fresh copy each time, so callers cannot modify the stored parameters.
        return Arrays.copyOf(params, params.length);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("command", command)
                .add("params", hexEncoding.encode(getParams()))
                .toString();
    }

    private final MpOperation command;
    private final byte[] params;

    private static final BaseEncoding hexEncoding = BaseEncoding.base16().withSeparator(" ", 2);

    public static final Companion Companion = new Companion();

    public static final class Companion {

        public final BaseEncoding getHexEncoding() {
            return MpRequest.getHexEncoding();
        }

        private Companion() {
        }
    }
}
