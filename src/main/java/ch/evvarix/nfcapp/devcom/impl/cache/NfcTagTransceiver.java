/*
 * Sends raw tunnel frames to an NFC tag and selects the tag's EEPROM sector, remembering the
 * selected sector so the select sequence is only sent when it changes. When the tag is lost,
 * sendTunnelRequest closes and reconnects once and still fails the call so the caller can retry.
 * The reconnected flag blocks a second reconnect until a transceive succeeds again. A reconnect
 * clears currentSector, so the next setSectorLayout selects again.
 */
package ch.evvarix.nfcapp.devcom.impl.cache;

import ch.evvarix.nfcapp.devcom.impl.TagIoException;
import ch.evvarix.nfcapp.devcom.impl.TagConnection;
import ch.evvarix.nfcapp.devcom.impl.TagNotConnectedException;
import ch.ergon.android.util.AppLog.TaggedLogger;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NfcTagTransceiver implements NfcTunnel {
    private final TagConnection nfcTag;
    /**
     * True from the start of a reconnect attempt until the next successful transceive.
     */
    private boolean reconnected;
    private EepromSector currentSector;
    /**
     * First frame of the two-frame sector select sent by setSectorLayout.
     */
    private static final byte[] PASSIVE_ACK_COMMAND = {(byte)0xC2, (byte)0xFF};
    private static final TaggedLogger LOG = new TaggedLogger(NfcTagTransceiver.class);
    public static final Companion COMPANION = new Companion(null);

    public NfcTagTransceiver(TagConnection nfcTag) {
        this.nfcTag = nfcTag;
    }

    /**
     * A passively acknowledged command makes the tag send nothing, so success shows up as
     * TagNotConnectedException from the timeout, while a normal reply means refusal. The short
     * timeout makes that timeout arrive quickly; finally restores 500 whatever the outcome.
     */
    private void sendPassiveAck(byte[] command) throws TagIoException {
        nfcTag.setTimeout(10);
        try {
            nfcTag.transceive(command);
            throw new TagIoException("Passive-Ack-Command was NAK-ed");
        } catch (TagNotConnectedException e) {
            NfcTagTransceiver.LOG.debug("Ignoring NfcConnectionLostException that signals expected timeout on passively ACK-ed NFC command");
        } finally {
            nfcTag.setTimeout(500);
        }
    }

    @Override
    public void setSectorLayout(EepromSector sector) {
        if (currentSector == sector) {
            return;
        }
        try {
            nfcTag.transceive(PASSIVE_ACK_COMMAND);
            // Second select frame: the sector index followed by three zero bytes.
            byte[] selectResponse = {(byte)sector.getIndex(), (byte)0, (byte)0, (byte)0};
            sendPassiveAck(selectResponse);
            currentSector = sector;
        } catch (TagIoException e) {
            // After a failed select the tag's sector is unknown, so it is cleared to force a full
            // select next time; rethrow passes the checked TagIoException out of a method that
            // declares none.
            currentSector = null;
            throw rethrow(e);
        }
    }

    @Override
    public byte[] sendTunnelRequest(byte[] command) throws TagIoException {
        try {
            byte[] result = nfcTag.transceive(command);
            reconnected = false;
            return result;
        } catch (Exception e) {
            // Only tag loss leads to a reconnect; other errors propagate unchanged.
            if (!(e instanceof TagNotConnectedException)) {
                throw e;
            }
            if (reconnected) {
                NfcTagTransceiver.LOG.debug("Do not attempt to reconnect NFC tag instance a second time, on failed transceives following a successful reconnect.");
                throw e;
            }
            nfcTag.close();
            currentSector = null;
            try {
                nfcTag.connect();
            } catch (TagIoException e2) {
                nfcTag.close();
                NfcTagTransceiver.LOG.debug("Closed NFC tag instance to suppress further transceive operations on hardware tag (reconnect or retry of transceive has failed: " + e2.getCause() + ")");
                throw e;
            } finally {
                // Set even when connect fails, so the next tag loss is rethrown without another
                // attempt.
                reconnected = true;
            }
            // The request is not resent after reconnecting; the caller gets this exception and
            // must retry.
            throw new TagIoException("Successfully reconnected to NFC tag instance after tag loss (" + e + ").");
        }
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
