/*
 * Callback contract for a component that receives a ConfigurationImpl and applies it.
 */
package ch.evvarix.nfcapp.di;

import ch.evvarix.nfcapp.model.config.impl.ConfigurationImpl;

public interface ConfigReceiver {

    void applyConfig(ConfigurationImpl configurationUiModel);
}
