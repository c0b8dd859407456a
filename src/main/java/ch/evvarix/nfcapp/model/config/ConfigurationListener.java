/*
 * Callback that receives the Configuration passed to it after a change.
 */
package ch.evvarix.nfcapp.model.config;

public interface ConfigurationListener {

    void onConfigurationChanged(Configuration configuration);
}
