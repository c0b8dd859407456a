/*
 * Talks to a device's EEPROM and MP command tunnel through a Bluetooth converter peripheral.
 * sendCommand must be called first: it binds the converter, picks an EepromAccess delegate by tag
 * type and clears the cached data range and tunnel state. EEPROM reads and writes load the data
 * range on demand through readConfiguration, which retries the TLV device-version read. MP calls
 * encode commands through the delegate and send them over the peripheral with a status code
 * derived from the tunnel state. That state is queried once and then cached until the next
 * sendCommand.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral;
import at.cisc.gatewaycommunicationlibrary.acl.exception.NFCChipException;

import ch.evvarix.nfcapp.devcom.impl.ConnectionState;
import ch.evvarix.nfcapp.devcom.impl.DeviceSession;
import ch.evvarix.nfcapp.devcom.impl.FormattedArgumentException;
import ch.evvarix.nfcapp.devcom.impl.MpOperation;
import ch.evvarix.nfcapp.devcom.impl.MpRequest;
import ch.evvarix.nfcapp.devcom.impl.NfcProtocolVersion;
import ch.evvarix.nfcapp.devcom.impl.MpOperations;
import ch.evvarix.nfcapp.devcom.impl.TagConnection;
import ch.evvarix.nfcapp.devcom.impl.TagType;
import ch.evvarix.nfcapp.devcom.impl.TunnelParams;
import ch.evvarix.nfcapp.devcom.impl.TunnelStateQuery;
import ch.evvarix.nfcapp.model.config.HexTriplet;
import ch.evvarix.nfcapp.model.eeprom.EepromData;
import ch.ergon.android.util.AppLog;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.Uninterruptibles;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class BleNfcDevice implements DeviceSession, TunnelStateQuery {
    private static final AppLog.TaggedLogger LOG = new AppLog.TaggedLogger(BleNfcDevice.class);
    /**
     * Decodes the TLV answers the peripheral returns for device-version reads and tunnel-state
     * probes.
     */
    private final TlvResponseParser tlvParser;
    /**
     * Chip-specific encoder and EEPROM accessor picked in sendCommand; every EEPROM and MP method
     * goes through it, so a converter must be bound first.
     */
    private EepromAccess nfcChipDelegate;
    private BLEPeripheral blePeripheral;
    /**
     * Cached result of queryState; null means the bound device has not been probed yet.
     */
    private ConnectionState mpTunnelState;
    private BleConverterPeripheral nfcTag;
    /**
     * EEPROM start address and data length from the last successful version read; null makes
     * ensureDeviceVersion read it again.
     */
    private EepromDataRange deviceVersion;

    public BleNfcDevice(TlvResponseParser tlvParser) {
        this.tlvParser = tlvParser;
    }

    private void clearDeviceVersion() {
        this.deviceVersion = null;
    }

    /**
     * Only readDeviceVersionFromEeprom sets the field, and readConfiguration returns only after
     * such a read succeeded, so the range is non-null once this method returns without throwing.
     */
    private void ensureDeviceVersion() throws IOException {
        if (this.deviceVersion == null)
            readConfiguration();
    }

    /**
     * Probes the tunnel only when no state is cached, so the half-second wait in queryState is
     * paid once per bound device.
     */
    private ConnectionState getMpTunnelState() throws IOException {
        return this.mpTunnelState == null ? this.queryState() : this.mpTunnelState;
    }

    /**
     * Returns null for a failed read, a null answer or an unparsable answer so that
     * readConfiguration retries; on success it stores the data range as a side effect and returns
     * the version triplet.
     */
    private HexTriplet readDeviceVersionFromEeprom() {
        final byte[] responseBytes;
        try {
            responseBytes = this.blePeripheral.readDDVFromEEPROM();
        } catch (IOException e) {
            // For this one chip error code the method throws an unchecked exception instead of
            // returning null, so readConfiguration's retry loop is left at once.
            if (e instanceof NFCChipException) {
                if (((NFCChipException)e).getErrorCode() == (byte) 23)
                    throw new FormattedArgumentException("Device has uninitialized EEPROM. DHV 0x00");
            }
            LOG.debug("Failed to read device version from EEPROM over converter: %s", e);
            return null;
        }
        if (responseBytes == null) {
            LOG.debug("Received null when reading device version from EEPROM over converter");
            return null;
        }
        final kotlin.Pair<HexTriplet, EepromDataRange> result = this.tlvParser.parseDeviceVersion(responseBytes, LOG);
        this.deviceVersion = result != null ? result.getSecond() : null;
        return result != null ? result.getFirst() : null;
    }

    @Override
    public boolean isConnected() {
        // Short-circuits so the delegate is only asked once a converter handle is bound.
        return this.getCommandHandle() != null && nfcChipDelegate.isEepromPresent();
    }

    @Override
    public void disconnect() {
        nfcChipDelegate.disconnect();
    }

    @Override
    public List<TunnelParams> transceive(List<MpRequest> requests) throws IOException {
        // RequestBatcher splits the requests into batches; each batch is sent with the same tunnel
        // status code, and the answers are concatenated in batch order.
        final List<List<byte[]>> requestBatches = new RequestBatcher(nfcChipDelegate).batchRequests(requests);
        final short tunnelStatus;
        final List<byte[]> results;
        try {
            // The status code depends on the tunnel state, so the first call on a freshly bound
            // device triggers queryState.
            tunnelStatus = this.nfcChipDelegate.getTunnelStatusCode(getMpTunnelState());

            results = new ArrayList<>();
            for (List<byte[]> batch : requestBatches )
                results.addAll(blePeripheral.invokeMPCommands(batch, tunnelStatus));
        } catch (IOException e) {
            LOG.warn("Error while invoking MP command over bluetooth: %s", e.getMessage());
            throw e;
        }
        // Answers are matched to requests only by position, so the counts must agree: for example
        // 3 requests that yield 2 answers fail here instead of returning a short list.
        if (results.size() != requests.size()) {
            final String message = String.format(Locale.US, "Received non-matching number of MP answers over Bluetooth (%d requests, %d answers)", requests.size(), results.size());
            throw new IOException(message);
        }
        final List<TunnelParams> responses = new ArrayList<>(results.size());
        for (byte[] response : results)
            responses.add(new TunnelParams(response));
        return responses;
    }

    @Override
    public ConnectionState queryState() throws IOException {
        LOG.debug("Testing MP tunnel state");
        // Waits half a second before probing; interrupting the thread does not cut the wait short.
        Uninterruptibles.sleepUninterruptibly(500, TimeUnit.MILLISECONDS);
        // Probes by sending the encoded GET_SERIES_NO command through the tunnel test; the parsed
        // answer replaces the cached state.
        final byte[] getSerialNumberMpCommand = nfcChipDelegate.sendMpCommand(MpOperations.GET_SERIES_NO);
        byte[] data = blePeripheral.testMpTunnelState(getSerialNumberMpCommand);
        mpTunnelState = tlvParser.parseMpTunnelState(data);
        LOG.debug("Completed testing MP tunnel state");
        return this.mpTunnelState;
    }

    @Override
    public HexTriplet readConfiguration() throws IOException {
        // Up to 5 attempts with a 500 ms pause after each failed one, the last included, so a read
        // that fails every time sleeps about 2.5 s before the IOException.
        final int EEPROM_READ_RETRIES = 5;
        for (int i = 0; i < EEPROM_READ_RETRIES; i++) {
            LOG.debug("Reading device version from EEPROM over converter (retry %s/%s)", i + 1, EEPROM_READ_RETRIES);
            final HexTriplet result = this.readDeviceVersionFromEeprom();
            if (result != null) {
                LOG.debug("Device version read from EEPROM over converter: %s", result);
                return result;
            } else {
                // Keep trying after 1/2 second delay
                Uninterruptibles.sleepUninterruptibly(500, TimeUnit.MILLISECONDS);
            }
        }
        final String message = String.format("Failed to read device version from EEPROM over converter in %s retries", EEPROM_READ_RETRIES);
        LOG.debug(message);
        throw new IOException(message);
    }

    @Override
    public NfcProtocolVersion readProtocolVersion() {
        // Always throws; the protocol version is part of the ConnectionState that queryState
        // returns.
        throw new UnsupportedOperationException("queryNfcProtocolVersion is not supported. Method testMpTunnelState can be used to check the state of the MP tunnel.");
    }

    @Override
    public void sendCommand(TagConnection nfcTag) {
        // The cast throws ClassCastException for any TagConnection that is not a
        // BleConverterPeripheral; the peripheral is taken from the tag before the tag type is
        // checked.
        this.nfcTag = (BleConverterPeripheral) nfcTag;
        this.blePeripheral = this.nfcTag.getPeripheral();
        final TagType tagType = this.nfcTag.getState();
        // Rejects a null tag type here, because switching on a null enum would throw a
        // NullPointerException.
        if (tagType == null) {
            final String message = "Unsupported nfc tag type " + this.nfcTag.getState();
            throw new UnsupportedOperationException(message);
        }
        EepromAccess delegate;
        // Each supported tag type gets its own EepromAccess over the same peripheral; any other
        // type is rejected.
        switch (tagType) {
            case NXP:
                delegate = new BleEepromAccess(this.blePeripheral);
                break;
            case PANASONIC:
                delegate = new BleEepromTransport(this.blePeripheral);
                break;
            case AMS:
                delegate = new BleEepromV4Transport(this.blePeripheral);
                break;
            default:
                final String message = "Unsupported nfc tag type " + this.nfcTag.getState();
                throw new UnsupportedOperationException(message);
        }
        this.nfcChipDelegate = delegate;
        // This forces the next EEPROM access to read the data range and the MP tunnel state of
        // the newly bound device.
        clearDeviceVersion();
        this.mpTunnelState = null;
    }

    @Override
    public void writeEepromValues(EepromData oldEepromData, EepromData newEepromData) throws IOException {
        ensureDeviceVersion();
        // A null old image is replaced by an empty array, so the delegate always receives a
        // non-null previous value.
        byte[] oldDeviceData = oldEepromData == null ? null : oldEepromData.getBytes();
        if (oldDeviceData == null)
            oldDeviceData = new byte[]{};
        final byte[] newDeviceData = newEepromData.getBytes();
        // Guava throws IllegalArgumentException on a mismatch, for example a 60-byte image against
        // a 64-byte data range, before anything is written.
        Preconditions.checkArgument(newDeviceData.length == this.deviceVersion.getDataLength(), "Length of new device data (%s) is not equal to data space (%s)", newDeviceData.length, this.deviceVersion.getDataLength());

        nfcChipDelegate.writeEeprom(deviceVersion, oldDeviceData, newDeviceData);
    }

    @Override
    public byte[] sendMpOperation(MpOperation mpCommand, byte... parameterBytes) throws IOException {
        // Same path as transceive for a single command, but without batching or the answer-count
        // check; only the first answer is used, and a null answer becomes an empty array.
        final byte[] encodedMpCommand = nfcChipDelegate.sendMpCommand(mpCommand, parameterBytes);
        final byte[] result;
        try {
            result = blePeripheral.invokeMPCommands(kotlin.collections.CollectionsKt.listOf(encodedMpCommand), nfcChipDelegate.getTunnelStatusCode(getMpTunnelState())).get(0);
        } catch (IOException e) {
            LOG.warn("Error while invoking MP command over bluetooth: %s", e.getMessage());
            throw e;
        }
        return result != null ? result : new byte[]{};
    }

    @Override
    public EepromData readEeprom() throws IOException {
        // Loads the data range first if none is cached, so the delegate always receives the range
        // of the bound device.
        ensureDeviceVersion();
        return nfcChipDelegate.readEeprom(deviceVersion);
    }

    @Override
    public TagType getTunnelState() {
        // Null before any converter is bound, otherwise the converter's tag type.
        final BleConverterPeripheral converter = this.getCommandHandle();
        return converter != null ? converter.getState() : null;
    }

    @Override
    public BleConverterPeripheral getCommandHandle() {
        return this.nfcTag;
    }
}
