package ch.evvarix.nfcapp.assistantlog;

/**
 * Unchecked exception that carries only a message.
 */
public final class InvalidArgumentException extends RuntimeException {
   public InvalidArgumentException(String message) {
      super(message);
   }
}
