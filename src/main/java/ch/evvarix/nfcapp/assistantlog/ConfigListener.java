package ch.evvarix.nfcapp.assistantlog;

import ch.evvarix.nfcapp.model.config.Configuration;

/**
 * Receives a Configuration through a single apply callback.
 */
public interface ConfigListener {
   void apply(Configuration config);
}
