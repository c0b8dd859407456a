/*
 * Gives a single static path to a FirmwareUpdateController for DigitalOwnershipWorkflowActivity by
 * calling ActivityUiModule.createFirmwareUpdateController and rejecting a null result.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.devcom.impl.converter.BluetoothConverterConnection;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;
import ch.evvarix.nfcapp.ui.activities.cloud.workflow.DigitalOwnershipWorkflowActivity;

import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

/**
 * Has no fields and no provider interface, so callers must resolve the module, activity,
 * connection and executor themselves.
 */
public final class DigitalOwnershipFirmwareUpdateControllerFactory {
  /**
   * Delegates to ActivityUiModule.createFirmwareUpdateController. A null result throws
   * NullPointerException, although that method as written always returns a new instance.
   */
  public static FirmwareUpdateController proxyProvideFirmwareUpdateController(
      ActivityUiModule instance,
      DigitalOwnershipWorkflowActivity activity,
      BluetoothConverterConnection converterManager,
      Executor executor) {
    // A non-null controller is returned unchanged.
    return Preconditions.checkNotNull(
        instance.createFirmwareUpdateController(activity, converterManager, executor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
