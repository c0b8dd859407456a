/*
 * Lets a session report its own ConnectionState; MpBusConnector then uses that answer instead of
 * probing the bus.
 */
package ch.evvarix.nfcapp.devcom.impl;

import java.io.IOException;

public interface TunnelStateQuery {

    ConnectionState queryState() throws IOException;
}
