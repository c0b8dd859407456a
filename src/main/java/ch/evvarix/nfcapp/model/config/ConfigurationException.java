/*
 * Unchecked exception with message and cause, thrown by BundleData.fromBundle when building fails.
 */
package ch.evvarix.nfcapp.model.config;

public class ConfigurationException extends RuntimeException {

    public ConfigurationException(String message, Exception cause) {
        super(message, cause);
    }
}
