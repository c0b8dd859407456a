package ch.evvarix.nfcapp.assistantlog;

import ch.evvarix.nfcapp.devcom.impl.TagIoException;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.raw.SerialNumber;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;

/**
 * Gives low-level device access: raw byte reads by offset and length that may throw
 * TagIoException, and property reads and writes of a Configuration limited by a
 * DevicePropertyFilter.
 */
public interface DeviceTransport {
   byte[] read(int offset, int length) throws TagIoException;

   void write(Configuration config, DevicePropertyFilter filter);

   void readProperties(Configuration config, DevicePropertyFilter filter, SerialNumber serialNumber);
}
