/*
 * Callbacks for connection lifecycle events, each given the DeviceConnectionHolder; the nested
 * enum names the same three events.
 */
package ch.evvarix.nfcapp.assistantlog;

public interface ConnectionListener {
   void onDidReconnect(DeviceConnectionHolder holder);

   void onNewConnection(DeviceConnectionHolder holder);

   void onTryingToReconnect(DeviceConnectionHolder holder);

   public static enum ConnectionEvent {
      NEW_CONNECTION_DETECTED,
      TRYING_TO_RECONNECT,
      DID_RECONNECT
   }
}
