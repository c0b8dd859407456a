/*
 * IOException for an MP request sequence that stopped early. It carries the cause and the
 * TunnelParams responses received before the failure.
 */
package ch.evvarix.nfcapp.devcom.impl;

import java.io.IOException;
import java.util.List;

public final class MpTunnelException extends IOException {

    private final List<TunnelParams> mpResponses;

    public MpTunnelException(String message, MpException cause, List<TunnelParams> mpResponses) {
        super(message, cause);
        this.mpResponses = mpResponses;
    }

    public final List<TunnelParams> getMpResponses() {
        return mpResponses;
    }
}
