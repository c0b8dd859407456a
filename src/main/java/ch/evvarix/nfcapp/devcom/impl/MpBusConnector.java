/*
 * Decides whether the device behind the current session can be reached over the MP bus and reports
 * the result as a ConnectionState. queryConnectionState takes the session from SessionProvider.
 * Sessions that implement TunnelStateQuery are asked directly. All other sessions are probed by
 * reading the protocol version and then repeatedly reading the serial number. Serial-number and
 * firmware reads build requests with MpCommandGenerator, send them through the session's
 * transceive and decode the replies with the same generator. Failures are turned into
 * ConnectionException carrying a remedy for the caller.
 */
package ch.evvarix.nfcapp.devcom.impl;

import at.cisc.gatewaycommunicationlibrary.acl.exception.BLECommunicationException;

import ch.evvarix.nfcapp.assistantlog.ConnectionException;
import ch.evvarix.nfcapp.assistantlog.DeviceCapabilities;
import ch.evvarix.nfcapp.model.raw.SerialNumber;
import ch.evvarix.nfcapp.model.raw.version.FirmwareVersion;
import ch.evvarix.nfcapp.model.raw.version.FirmwareVersionParser;
import ch.ergon.android.util.ByteUtils;
import ch.ergon.android.util.ExceptionMessages;
import ch.ergon.android.util.AppLog.TaggedLogger;

import java.io.IOException;
import java.util.List;

public class MpBusConnector {

    private static final TaggedLogger LOG = new TaggedLogger(MpBusConnector.class);

    private final MpCommandGenerator commandProvider;
    private final SessionProvider tunnelProvider;
    private final DeviceCapabilities settings;

    public MpBusConnector(SessionProvider tunnelProvider, MpCommandGenerator commandProvider, DeviceCapabilities settings) {
        this.tunnelProvider = tunnelProvider;
        this.commandProvider = commandProvider;
        this.settings = settings;
    }

    public ConnectionState queryConnectionState() throws ConnectionException {
        DeviceSession tunnel = currentTunnel();
        // Sessions that report their own state skip probeMpBus, including its retries and the
        // firmware read.
        if (tunnel instanceof TunnelStateQuery) {
            try {
                return ((TunnelStateQuery) tunnel).queryState();
            } catch (BLECommunicationException e) {
                // BLE failures map to BLE_COMMUNICATION_ERROR and any other IOException to
                // TRY_AGAIN, so the caller can choose between reconnecting and retrying.
                throw new ConnectionException(e, ConnectionException.ConnectionRemedy.BLE_COMMUNICATION_ERROR);
            } catch (IOException e) {
                LOG.debug("Error while checking MP tunnel state: %s", e);
                throw new ConnectionException(e, ConnectionException.ConnectionRemedy.TRY_AGAIN);
            }
        } else {
            return probeMpBus();
        }
    }

    private ConnectionState probeMpBus() throws ConnectionException {
        NfcProtocolVersion protocolVersion;
        try {
            protocolVersion = tunnelProvider.get().readProtocolVersion();
        } catch (IOException e) {
            throw new ConnectionException("Error while querying NFC protocol version", e, ConnectionException.ConnectionRemedy.TRY_AGAIN);
        }
        // A null version is reported as an unsupported tag and is not retried.
        if (protocolVersion == null) {
            throw new ConnectionException("NfcProtocolVersion undefined", ConnectionException.ConnectionRemedy.UNSUPPORTED_TAG);
        }
        if (protocolVersion == NfcProtocolVersion.UNPOWERED) {
            return new ConnectionState(LockState.OFFLINE, protocolVersion);
        }
        // When writing is allowed, OPEN is returned at once, without a serial number, firmware
        // version or any bus traffic beyond the version read.
        if (settings.canWrite()) {
            return new ConnectionState(LockState.OPEN, protocolVersion);
        }
        LOG.debug("Testing MP-Bus access by reading SerialNumber...");
        // Up to 10 attempts. The first successful serial read returns OPEN with the serial number
        // and a firmware version that may be absent.
        for (int counter = 1; counter <= 10; counter++) {
            try {
                final SerialNumber serialNumber = readSerialNumber();
                LOG.debug("MP-Bus is available.");
                return new ConnectionState(LockState.OPEN, protocolVersion, serialNumber, readDeviceInfo());
            } catch (IOException | MpException e) {
                final Throwable cause = e.getCause();
                // The checks run in this order. A TagNotConnectedException anywhere in the cause
                // chain ends the probe with TRY_AGAIN. A direct BLE cause ends it with
                // BLE_COMMUNICATION_ERROR. A tunnel error with code 6 ends it with LOCKED.
                // Anything else is retried.
                final TagNotConnectedException tagNotConnectedException = ExceptionMessages.findCause(e, TagNotConnectedException.class);
                if (tagNotConnectedException != null) {
                    throw new ConnectionException(tagNotConnectedException, ConnectionException.ConnectionRemedy.TRY_AGAIN);
                } else if (cause instanceof BLECommunicationException) {
                    throw new ConnectionException(e, ConnectionException.ConnectionRemedy.BLE_COMMUNICATION_ERROR);
                } else {
                    final MpTunnelErrorException tunnelError = ExceptionMessages.findCause(e, MpTunnelErrorException.class);
                    if (tunnelError != null && tunnelError.getErrorCode() == 6) {
                        LOG.debug(String.format("MpBus is available, but locked by device. (%s)", tunnelError.getMessage()));
                        return new ConnectionState(LockState.LOCKED, protocolVersion);
                    } else if (counter < 10) {
                        String message = (cause == null) ? e.getMessage() : cause.getMessage();
                        LOG.debug("MpBusException received, retry %d/%d. (%s)", counter, 10, message);
                    }
                }
            }
        }
        LOG.debug("%d trials to access MP tunnel failed. Assuming device is offline.", 10);
        // Example: ten failures that are none of the disconnect, BLE or code-6 cases end here, so
        // a persistent unrelated error is reported as OFFLINE rather than thrown.
        return new ConnectionState(LockState.OFFLINE, protocolVersion);
    }

    /**
     * An IOException during the firmware read yields null, so that failure does not fail an
     * otherwise successful probe; ConnectionState stores the null as absent.
     */
    private FirmwareVersion readDeviceInfo() {
        try {
            List<MpRequest> requests = commandProvider.createFirmwareRequests();
            List<TunnelParams> tunnelParams = tunnelProvider.get().transceive(requests);
            byte[] bytes = commandProvider.parseResponseBytes(requests, tunnelParams);
            List<Integer> bytesList = ByteUtils.toUnsignedList(bytes);
            return FirmwareVersionParser.INSTANCE.parse(bytesList);
        } catch (IOException e) {
            return null;
        }
    }

    public DeviceSession currentTunnel() {
        // Returns null until SessionProvider.selectTunnel has chosen a session.
        return tunnelProvider.get();
    }

    /**
     * Failures are thrown rather than returned as null, because probeMpBus inspects the exception
     * and its causes to choose between retrying and another state.
     */
    public SerialNumber readSerialNumber() throws MpException, IOException {
        List<MpRequest> requests = commandProvider.createSerialNumberRequests();
        List<TunnelParams> tunnelParams = tunnelProvider.get().transceive(requests);
        byte[] bytes = commandProvider.parseResponseBytes(requests, tunnelParams);
        return new SerialNumber(bytes);
    }
}
