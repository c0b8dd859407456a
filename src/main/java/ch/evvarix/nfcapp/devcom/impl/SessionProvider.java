/*
 * Holds the one DeviceSession currently in use and picks it from the kind of tag connection and
 * the first byte of its tag id. selectTunnel must run before get(), which otherwise returns null,
 * and each later call replaces the session. The five injected devices are reused as sessions,
 * while unknown combinations get a new UnsupportedReaderWriter each time.
 */
package ch.evvarix.nfcapp.devcom.impl;

import ch.evvarix.nfcapp.devcom.impl.ams.NfcDeviceConnection;
import ch.evvarix.nfcapp.devcom.impl.cache.NfcCachedDevice;
import ch.evvarix.nfcapp.devcom.impl.converter.BleConverterPeripheral;
import ch.evvarix.nfcapp.devcom.impl.converter.BleNfcDevice;
import ch.evvarix.nfcapp.devcom.impl.desfire.DesfireDevice;
import ch.evvarix.nfcapp.devcom.impl.panasonic.PanasonicDevice;

public class SessionProvider implements javax.inject.Provider<DeviceSession> {

    private final PanasonicDevice mpTunnelFactory;
    private final NfcDeviceConnection bleTunnelFactory;
    private final NfcCachedDevice directTunnelFactory;
    private final BleNfcDevice nfcTunnelFactory;
    private final DesfireDevice defaultTunnelFactory;

    /**
     * Null until the first selectTunnel call.
     */
    private DeviceSession session;

    public SessionProvider(PanasonicDevice mpTunnelFactory,
                           NfcDeviceConnection bleTunnelFactory,
                           NfcCachedDevice directTunnelFactory,
                           BleNfcDevice nfcTunnelFactory,
                           DesfireDevice defaultTunnelFactory) {
        this.mpTunnelFactory = mpTunnelFactory;
        this.bleTunnelFactory = bleTunnelFactory;
        this.directTunnelFactory = directTunnelFactory;
        this.nfcTunnelFactory = nfcTunnelFactory;
        this.defaultTunnelFactory = defaultTunnelFactory;
    }

    @Override
    public DeviceSession get() {
        return session;
    }

    public void selectTunnel(TagConnection tagConnection) {
        // Example: a tag id starting "3F" gives 0x3F = 63; an unreadable id gives -1, which falls
        // to each branch's default.
        int statusByte = parseStatusByte(tagConnection);
        // IsoDep tags use defaultTunnelFactory only for status 0x04 and mpTunnelFactory for every
        // other value, including -1. Plain NFC tags with neither 0x04 nor 0x3F are unsupported.
        if (tagConnection instanceof IsoDepNfcTag) {
            switch (statusByte) {
                case 0x04:
                    session = defaultTunnelFactory;
                    break;
                default:
                    session = mpTunnelFactory;
            }
        } else if (tagConnection instanceof NfcTagConnection) {
            switch (statusByte) {
                case 0x04:
                    session = directTunnelFactory;
                    break;
                case 0x3F:
                    session = bleTunnelFactory;
                    break;
                default:
                    session = new UnsupportedReaderWriter();
                    break;
            }
        } else if (tagConnection instanceof BleConverterPeripheral) {
            // BLE converter peripherals ignore the status byte.
            session = nfcTunnelFactory;
        } else {
            session = new UnsupportedReaderWriter();
        }
    }

    // first two hex digits of the tag id, or -1 if they cannot be read
    private int parseStatusByte(TagConnection tagConnection) {
        try {
            // A null id, an id shorter than two characters and non-hex text each become -1.
            return Integer.parseInt(tagConnection.getTagId().substring(0, 2), 16);
        } catch (NullPointerException | IndexOutOfBoundsException | NumberFormatException e) {
            return -1;
        }
    }
}
