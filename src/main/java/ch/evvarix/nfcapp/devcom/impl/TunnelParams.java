/*
 * Wraps the raw bytes of one tunnel reply. The array is copied on construction and on every
 * getParams call, so neither the caller's array nor a returned array can change the stored bytes.
 * toString prints them through MpRequest's shared hex encoding.
 */
package ch.evvarix.nfcapp.devcom.impl;

import com.google.common.base.MoreObjects;

import java.util.Arrays;

public final class TunnelParams {
    private final byte[] params;

    public TunnelParams(byte[] params) {
        this.params = Arrays.copyOf(params, params.length);
    }

    public final byte[] getParams() {
        byte[] source = this.params;
        byte[] copy = Arrays.copyOf(source, source.length);
        return copy;
    }

    @Override
    public String toString() {
        String hexParams = MpRequest.Companion.getHexEncoding().encode(getParams());
        return MoreObjects.toStringHelper(this).add("params", hexParams).toString();
    }
}
