/*
 * Single-method interface that returns a ConfigReceiver for applying configuration.
 */
package ch.evvarix.nfcapp.di;

public interface ConfigReceiverProvider {

    ConfigReceiver getReceiver();

}
