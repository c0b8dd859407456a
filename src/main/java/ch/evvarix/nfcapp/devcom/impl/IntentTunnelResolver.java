/*
 * Maps an Android Intent that carries a scanned tag to the TagConnection used for device sessions.
 */
package ch.evvarix.nfcapp.devcom.impl;

import android.content.Intent;

public interface IntentTunnelResolver {

    TagConnection resolveTunnel(Intent rawTag);
}
