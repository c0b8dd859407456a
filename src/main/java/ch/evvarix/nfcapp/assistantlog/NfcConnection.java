package ch.evvarix.nfcapp.assistantlog;

import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;

/**
 * Connection contract for a device. Callers connect, register or remove DeviceStateListeners, and
 * read or write configurations. Each read or write takes DevicePropertyFilters and
 * CloudEventLoggingSettings.
 */
public interface NfcConnection {
   void addStateListener(DeviceStateListener listener);

   void connect();

   /**
    * Takes an existing Configuration, a flag, and two filters, while readDeviceConfig takes only
    * one filter.
    */
   Configuration readConfig(Configuration config, boolean flag, DevicePropertyFilter filter, DevicePropertyFilter additionalFilter, CloudEventLoggingSettings loggingSettings);

   Configuration readDeviceConfig(DevicePropertyFilter filter, CloudEventLoggingSettings loggingSettings);

   void removeStateListener(DeviceStateListener listener);

   void writeConfig(Configuration config, boolean flag, DevicePropertyFilter filter, CloudEventLoggingSettings loggingSettings);
}
