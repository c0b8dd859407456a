/*
 * Checked exception that carries a message and, optionally, the cause it wraps.
 */
package ch.evvarix.nfcapp.profile.javascript;

public class JavascriptException extends Exception {
   public JavascriptException(String message) {
      super(message);
   }

   public JavascriptException(String message, Throwable cause) {
      super(message, cause);
   }
}
