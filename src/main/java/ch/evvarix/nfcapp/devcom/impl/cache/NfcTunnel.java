/*
 * Declares a channel that accepts a sector layout and exchanges request bytes for response bytes.
 */
package ch.evvarix.nfcapp.devcom.impl.cache;

import androidx.annotation.NonNull;

import ch.evvarix.nfcapp.devcom.impl.TagIoException;

public interface NfcTunnel {
    void setSectorLayout(@NonNull EepromSector layout);

    @NonNull
    byte[] sendTunnelRequest(@NonNull byte[] request) throws TagIoException;
}
