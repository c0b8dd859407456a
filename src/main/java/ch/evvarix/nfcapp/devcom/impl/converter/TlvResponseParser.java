/*
 * Decodes TLV answers from the Bluetooth converter into app model values. parseDeviceVersion turns
 * the device-version answer into a version triplet plus the EEPROM data range, and reports any
 * failure as null. parseMpTunnelState turns the tunnel probe answer into a lock state, an optional
 * serial number and a protocol version, and reports any failure as IOException.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

import at.cisc.gatewaycommunicationlibrary.utils.TLVParser;

import ch.evvarix.nfcapp.devcom.impl.ConnectionState;
import ch.evvarix.nfcapp.devcom.impl.LockState;
import ch.evvarix.nfcapp.devcom.impl.NfcProtocolVersion;
import ch.evvarix.nfcapp.model.config.HexTriplet;
import ch.evvarix.nfcapp.model.raw.SerialNumber;
import ch.ergon.android.util.AppLog;

import java.io.IOException;
import java.math.BigInteger;
import java.util.AbstractMap;

public final class TlvResponseParser {
    public final kotlin.Pair<HexTriplet, EepromDataRange> parseDeviceVersion(byte[] bytes, AppLog.TaggedLogger log) {
        try {
            final AbstractMap<Byte, byte[]> elements = TLVParser.parseTLVData(bytes);
            // A missing tag yields null, and the BigInteger constructor then throws; the catch
            // turns this into a null result.
            final int protocolVersion = new BigInteger(elements.get(DeviceDataVersionTag.PROTOCOL_VERSION.getValue())).intValue();
            final int deviceInfoBlock = new BigInteger(elements.get(DeviceDataVersionTag.HEADER_VERSION.getValue())).intValue();
            // Multi-byte values are stored little-endian, BigInteger expects big-endian
            final int dataVersion = new BigInteger(kotlin.collections.ArraysKt.reversedArray(elements.get(DeviceDataVersionTag.DATA_VERSION.getValue()))).intValue();
            // Example: length bytes {0x40, 0x00} reverse to {0x00, 0x40} and read as 64;
            // shortValue keeps only the low 16 bits of longer values.
            final short eepromDataLength = new BigInteger(kotlin.collections.ArraysKt.reversedArray(elements.get(DeviceDataVersionTag.EEPROM_DATA_LENGTH.getValue()))).shortValue();
            final short startDataAddress = new BigInteger(kotlin.collections.ArraysKt.reversedArray(elements.get(DeviceDataVersionTag.EEPROM_START_ADDRESS.getValue()))).shortValue();

            final HexTriplet deviceVersion = new HexTriplet(protocolVersion, deviceInfoBlock, dataVersion);
            // The header version goes both into the triplet and into the data range.
            final EepromDataRange dataRange = new EepromDataRange(startDataAddress, eepromDataLength, deviceInfoBlock);
            return kotlin.TuplesKt.to(deviceVersion, dataRange);
        } catch (Exception e) {
            log.debug("Failed to parse device version: %s", bytes);
            return null;
        }
    }

    public final ConnectionState parseMpTunnelState(byte[] bytes) throws IOException {
        try{
            final AbstractMap<Byte, byte[]> elementMap = TLVParser.parseTLVData(bytes);
            // The first byte of the tunnel-state element is used as an index into
            // LockState.values(); an index out of range is caught and reported as IOException.
            final LockState mpTunnelState = LockState.values()[elementMap.get(QueryCode.MP_TUNNEL_STATE.getCode())[0]];
            final SerialNumber seriesNumber = elementMap.get(QueryCode.SERIES_NUMBER.getCode()) != null
                    ? new SerialNumber(elementMap.get(QueryCode.SERIES_NUMBER.getCode()))
                    : null;
            // The protocol result is itself TLV-encoded, so it is parsed a second time to reach
            // the protocol version byte.
            final AbstractMap<Byte, byte[]> protocolMap = TLVParser.parseTLVData(elementMap.get(QueryCode.NFC_PROTOCOL_QUERY_RESULT.getCode()));
            final NfcProtocolVersion protocolVersion = NfcProtocolVersion.Companion.fromCode(protocolMap.get(ProtocolCode.PROTOCOL_VERSION.getCode())[0]);

            return new ConnectionState(mpTunnelState, protocolVersion, seriesNumber);
        } catch (Exception e) {
            throw new IOException("Can not parse MP Tunnel Check Result");
        }
    }
}
