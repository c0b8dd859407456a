/*
 * Builds a FirmwareUpdateController for AssistantTransmitActivity. It pulls the activity, the
 * Bluetooth converter connection and the main executor from three providers and passes them to
 * AssistantTransmitModule.createFirmwareUpdateController, then rejects a null result. get() and
 * the static createFirmwareUpdateController make the same module call and the same null check, but
 * get() does not go through the static method, so a change to one must be copied to the other.
 */
package ch.evvarix.nfcapp.di.wiring;

import ch.evvarix.nfcapp.devcom.impl.converter.BluetoothConverterConnection;
import ch.evvarix.nfcapp.ui.activities.AssistantTransmitActivity;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

/**
 * Mirrors AssistantScanFirmwareUpdateControllerFactory for AssistantTransmitActivity; nothing is cached, so every
 * get builds a new controller.
 */
public final class AssistantTransmitFirmwareUpdateControllerFactory implements Factory<FirmwareUpdateController> {
  /**
   * Module whose createFirmwareUpdateController builds each controller; it is fixed when the
   * factory is built and reused by every get().
   */
  private final AssistantTransmitModule module;

  private final Provider<AssistantTransmitActivity> activityProvider;

  private final Provider<BluetoothConverterConnection> btConnectionProvider;

  private final Provider<Executor> mainExecutorProvider;

  /**
   * Stores the module and the three providers without resolving any of them, so a null provider
   * only shows up later as a failure inside get().
   */
  public AssistantTransmitFirmwareUpdateControllerFactory(AssistantTransmitModule module,
      Provider<AssistantTransmitActivity> activityProvider,
      Provider<BluetoothConverterConnection> btConnectionProvider,
      Provider<Executor> mainExecutorProvider) {
    this.module = module;
    this.activityProvider = activityProvider;
    this.btConnectionProvider = btConnectionProvider;
    this.mainExecutorProvider = mainExecutorProvider;
  }

  @Override
  public FirmwareUpdateController get() {
    // Arguments go in createFirmwareUpdateController order: activity, connection, main executor. A null result
    // throws NullPointerException.
    return Preconditions.checkNotNull(module.createFirmwareUpdateController(activityProvider.get(), btConnectionProvider.get(), mainExecutorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Skips the providers when the caller already has the activity, connection and executor.
   */
  public static FirmwareUpdateController createFirmwareUpdateController(AssistantTransmitModule instance,
      AssistantTransmitActivity activity, BluetoothConverterConnection connection,
      Executor mainExecutor) {
    // No provider is asked here, so the caller decides when the activity, connection and executor
    // are created.
    return Preconditions.checkNotNull(instance.createFirmwareUpdateController(activity, connection, mainExecutor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
