/*
 * Guava Function that renders a network device as its address, a colon, then its serial number;
 * CloudUploader uses the shared INSTANCE to build log text.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceNetworkV2;

import com.google.common.base.Function;

final class NetworkDeviceFormatter<F, T> implements Function<DeviceNetworkV2.NetworkDevice, String> {
    static final NetworkDeviceFormatter INSTANCE = new NetworkDeviceFormatter();

    NetworkDeviceFormatter() {
    }

    @Override
    public final String apply(DeviceNetworkV2.NetworkDevice networkDevice) {
        // Address "3" with serial "X" gives "3:X".
        return String.format("%s:%s", networkDevice.getAddress(), networkDevice.getSerialNumber());
    }
}
