package ch.evvarix.nfcapp.assistantlog;

/**
 * Receives a new DeviceState each time a connection reports a state change.
 */
public interface DeviceStateListener {
   void onDeviceStateChanged(DeviceState state);
}
