/*
 * Gives a single static path to a FirmwareUpdateController for MidActivationActivity by calling
 * MidActivationModule.createFirmwareUpdateController and rejecting a null result.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.devcom.impl.converter.BluetoothConverterConnection;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;
import ch.evvarix.nfcapp.ui.activities.mid.activation.MidActivationActivity;

import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

/**
 * Has no state and implements no provider interface; every dependency comes in through the method
 * arguments.
 */
public final class MidActivationFirmwareUpdateControllerFactory {
  /**
   * Delegates to MidActivationModule.createFirmwareUpdateController. A null result throws
   * NullPointerException, although that method as written always returns a new instance.
   */
  public static FirmwareUpdateController proxyProvideFirmwareUpdateController(
      MidActivationModule instance,
      MidActivationActivity activity,
      BluetoothConverterConnection converterManager,
      Executor executor) {
    // Returns the module's controller unchanged when it is not null.
    return Preconditions.checkNotNull(
        instance.createFirmwareUpdateController(activity, converterManager, executor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
