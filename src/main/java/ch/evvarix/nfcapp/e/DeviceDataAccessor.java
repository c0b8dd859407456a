/*
 * Reads and writes device data either as typed properties keyed by DeviceProperty or as raw bytes.
 */
package ch.evvarix.nfcapp.e;

import ch.evvarix.nfcapp.profile.DeviceProperty;

public interface DeviceDataAccessor {
    Object getProperty(DeviceProperty property);
    byte[] getRawData();
    int getDataSize();
    void setProperty(DeviceProperty property, Object value);
    void setRawData(byte[] data);
}
