/*
 * Carries a Configuration together with the EepromCrcException that caused it, so a handler that
 * catches a CRC failure can still reach the configuration.
 */
package ch.evvarix.nfcapp.devcom.impl;

import ch.evvarix.nfcapp.model.config.Configuration;

class ConfigurationException extends Exception {

    private final Configuration configuration;

    public ConfigurationException(Configuration configuration, EepromCrcException e) {
        super(e);
        this.configuration = configuration;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
