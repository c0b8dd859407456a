/*
 * DeviceSession for a tag the app cannot talk to. Every data operation throws an
 * UnsupportedTagException with a fixed message, while connection state and disconnect are left to
 * TunnelHelper. The command-handle and tunnel-state accessors return null and sendCommand does
 * nothing, so callers have to cope with those empty results.
 */
package ch.evvarix.nfcapp.devcom.impl;

import ch.evvarix.nfcapp.model.config.HexTriplet;
import ch.evvarix.nfcapp.model.eeprom.EepromData;

import java.util.List;

public class UnsupportedReaderWriter implements DeviceSession {

    @Override
    public boolean isConnected() {
        // The state comes from TunnelHelper for this session, not from any tag.
        return TunnelHelper.isEnabled(this);
    }

    @Override
    public void disconnect() {
        TunnelHelper.reset(this);
    }

    @Override
    public List<TunnelParams> transceive(List<MpRequest> mpRequests) throws UnsupportedTagException {
        throw new UnsupportedTagException("Impossible to communicate with unsupported tag.");
    }

    @Override
    public HexTriplet readConfiguration() throws UnsupportedTagException {
        throw new UnsupportedTagException("Impossible to read from unsupported tag.");
    }

    @Override
    public NfcProtocolVersion readProtocolVersion() throws UnsupportedTagException {
        throw new UnsupportedTagException("Impossible to read from unsupported tag.");
    }

    @Override
    public void sendCommand(TagConnection commandHandle) {

    }

    @Override
    public TagConnection getCommandHandle() {
        // Returns null here, so code that uses the handle must handle a missing one.
        return null;
    }

    @Override
    public void writeEepromValues(EepromData eepromData, EepromData diffData) throws UnsupportedTagException {
        throw new UnsupportedTagException("Impossible to write to unsupported tag.");
    }

    @Override
    public byte[] sendMpOperation(MpOperation operation, byte... params) throws UnsupportedTagException {
        throw new UnsupportedTagException("Impossible to communicate with unsupported tag.");
    }

    @Override
    public EepromData readEeprom() throws UnsupportedTagException {
        throw new UnsupportedTagException("Impossible to read from unsupported tag.");
    }

    @Override
    public TagType getTunnelState() {
        // Returns null, not TagType.UNKNOWN.
        return null;
    }
}
