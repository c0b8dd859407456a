/*
 * Pairs a ConnectionException cause with a RecoveryAction that tells the caller whether to inform
 * the user, retry silently, or restart.
 */
package ch.evvarix.nfcapp.assistantlog;

public class ConnectionRecoveryException extends Exception {
   private final ConnectionRecoveryException.RecoveryAction recoveryAction;

   public ConnectionRecoveryException(ConnectionException cause, ConnectionRecoveryException.RecoveryAction recoveryAction) {
      super(cause);
      this.recoveryAction = recoveryAction;
   }

   /**
    * A message-only failure is wrapped in a ConnectionException with the remedy TRY_AGAIN, so
    * getCause still returns a ConnectionException.
    */
   public ConnectionRecoveryException(String message, ConnectionRecoveryException.RecoveryAction recoveryAction) {
      super(new ConnectionException(message, ConnectionException.ConnectionRemedy.TRY_AGAIN));
      this.recoveryAction = recoveryAction;
   }

   @Override
   public ConnectionException getCause() {
      return (ConnectionException)super.getCause();
   }

   public ConnectionRecoveryException.RecoveryAction getRecoveryAction() {
      return this.recoveryAction;
   }

   public static enum RecoveryAction {
      MUST_INFORM_USER,
      CAN_RETRY_SILENTLY,
      MUST_RESTART
   }
}
