/*
 * Declares what a device session offers: connection status and teardown, raw request/reply
 * exchange through transceive, EEPROM and configuration reads and writes, and protocol-version and
 * tunnel-state queries. MpBusConnector probes a device through readProtocolVersion and transceive.
 */
package ch.evvarix.nfcapp.devcom.impl;

import ch.evvarix.nfcapp.devcom.impl.panasonic.PanasonicException;
import ch.evvarix.nfcapp.model.config.HexTriplet;
import ch.evvarix.nfcapp.model.eeprom.EepromData;

import java.io.IOException;
import java.util.List;

public interface DeviceSession {

    boolean isConnected();

    void disconnect();

    void sendCommand(TagConnection tagConnection) throws PanasonicException;

    List<TunnelParams> transceive(List<MpRequest> requests) throws IOException;

    TagConnection getCommandHandle();

    NfcProtocolVersion readProtocolVersion() throws IOException;

    EepromData readEeprom() throws IOException;

    byte[] sendMpOperation(MpOperation operation, byte... param) throws IOException;

    void writeEepromValues(EepromData eeprom, EepromData eepromChecksum) throws IOException;

    HexTriplet readConfiguration() throws IOException;

    TagType getTunnelState();
}
