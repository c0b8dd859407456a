/*
 * Static helper that assigns the WriteConfigurationTask into TransmitActivity's injected
 * transmitter field.
 */
package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.update.WriteConfigurationTask;

public final class TransmitActivityInjector {
  public static void injectWriter(TransmitActivity activity, WriteConfigurationTask transmitter) {
    activity.transmitter = transmitter;
  }
}
