/*
 * Device session backed by a card. sendCommand stores the tag, builds a DesfireCard over it and
 * selects the application, leaving card null if selection returns false. Memory reads and
 * configuration reads need that card and otherwise throw IOException, while writes are skipped
 * silently when the card is missing or disconnected. Tunnel requests go to the injected
 * MpCommandExecutor, and direct operation calls throw.
 */
package ch.evvarix.nfcapp.devcom.impl.desfire;

import ch.evvarix.nfcapp.devcom.impl.DeviceSession;
import ch.evvarix.nfcapp.devcom.impl.MpCommandExecutor;
import ch.evvarix.nfcapp.devcom.impl.MpOperation;
import ch.evvarix.nfcapp.devcom.impl.MpRequest;
import ch.evvarix.nfcapp.devcom.impl.MpTunnelException;
import ch.evvarix.nfcapp.devcom.impl.NfcProtocolVersion;
import ch.evvarix.nfcapp.devcom.impl.TagConnection;
import ch.evvarix.nfcapp.devcom.impl.TagType;
import ch.evvarix.nfcapp.devcom.impl.TunnelHelper;
import ch.evvarix.nfcapp.devcom.impl.TunnelParams;
import ch.evvarix.nfcapp.model.config.HexTriplet;
import ch.evvarix.nfcapp.model.eeprom.EepromData;
import ch.ergon.android.util.AppLog;

import java.io.IOException;
import java.util.List;

public class DesfireDevice implements DeviceSession {
    private static final AppLog.TaggedLogger LOG = new AppLog.TaggedLogger(DesfireDevice.class);
    private static final byte[] ZERO_BLOCK = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final MpCommandExecutor host;
    private DesfireCard card = null;
    private TagConnection tag;

    public DesfireDevice(MpCommandExecutor host) {
        this.host = host;
    }

    private void createCard(TagConnection tag) {
        card = new DesfireCard(tag);
    }


    @Override
    public boolean isConnected() {
        return TunnelHelper.isEnabled(this);
    }

    @Override
    public void disconnect() {
        TunnelHelper.reset(this);
    }

    @Override
    public List<TunnelParams> transceive(List<MpRequest> requests) throws MpTunnelException {
        return this.host.executeRequests(requests, this);
    }

    @Override
    public HexTriplet readConfiguration() throws IOException {
        if (card == null) throw new IOException("Not initialized");
        return card.readVersion();
    }

    @Override
    public NfcProtocolVersion readProtocolVersion() {
        // Reports a fixed unpowered protocol version without querying the card.
        return NfcProtocolVersion.UNPOWERED;
    }

    @Override
    public void sendCommand(TagConnection tag) {
        this.tag = tag;
        try {
            // If selection throws instead of returning false, the exception is only logged and
            // card keeps the newly created instance.
            createCard(tag);

            if (!card.selectApplication()) {
                card = null;
            }
        } catch (Exception ex) {
            LOG.errorMessage("Error selecting mfh applications", ex);
        }
    }

    @Override
    public TagConnection getCommandHandle() {
        return tag;
    }

    @Override
    public void writeEepromValues(EepromData oldData, EepromData newData) throws IOException {
        if (card != null && card.isConnected()) {
            // Writes only the new image; oldData is not used here.
            card.writeAllData(newData.getData());
        }
    }

    @Override
    public byte[] sendMpOperation(MpOperation operation, byte... parameters) {
        throw new RuntimeException("unsupported function");
    }

    @Override
    public EepromData readEeprom() throws IOException {
        if (card == null) throw new IOException("Not initialized");
        if (!card.isConnected()) throw new IOException("Not connected");
        // Wraps the 2048-byte buffer returned by readAllData.
        byte[] data = card.readAllData();
        return new EepromData(data);
    }

    @Override
    public TagType getTunnelState() {
        // Returns a fixed tag type, independent of the connection.
        return TagType.NXP_DESFIRE;
    }
}
