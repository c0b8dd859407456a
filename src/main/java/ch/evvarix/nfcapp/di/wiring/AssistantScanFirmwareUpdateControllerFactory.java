/*
 * Dagger Factory that produces FirmwareUpdateController through AssistantScanModule. get resolves
 * the activity, the Bluetooth converter connection and the main executor from their providers on
 * every call. Because the module creates a new controller each time, every get yields a new
 * controller. The static method does the same for callers that already hold the three instances.
 * Both paths throw NullPointerException if the module returns null.
 */
package ch.evvarix.nfcapp.di.wiring;

import ch.evvarix.nfcapp.devcom.impl.converter.BluetoothConverterConnection;
import ch.evvarix.nfcapp.ui.activities.AssistantScanActivity;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class AssistantScanFirmwareUpdateControllerFactory implements Factory<FirmwareUpdateController> {
  /**
   * The module is kept and reused. The three providers are asked for a value again on each get.
   */
  private final AssistantScanModule module;

  private final Provider<AssistantScanActivity> activityProvider;

  private final Provider<BluetoothConverterConnection> btConnectionProvider;

  private final Provider<Executor> mainExecutorProvider;

  /**
   * Only stores the module and the providers. Nothing is resolved until get is called.
   */
  public AssistantScanFirmwareUpdateControllerFactory(AssistantScanModule module,
      Provider<AssistantScanActivity> activityProvider,
      Provider<BluetoothConverterConnection> btConnectionProvider,
      Provider<Executor> mainExecutorProvider) {
    this.module = module;
    this.activityProvider = activityProvider;
    this.btConnectionProvider = btConnectionProvider;
    this.mainExecutorProvider = mainExecutorProvider;
  }

  @Override
  public FirmwareUpdateController get() {
    // Provider order must match createFirmwareUpdateController: activity, connection, executor. A null result
    // throws NullPointerException with the message.
    return Preconditions.checkNotNull(module.createFirmwareUpdateController(activityProvider.get(), btConnectionProvider.get(), mainExecutorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static form for callers that already have the instances. It applies the same null check as
   * get.
   */
  public static FirmwareUpdateController createFirmwareUpdateController(AssistantScanModule instance,
      AssistantScanActivity activity, BluetoothConverterConnection connection,
      Executor mainExecutor) {
    return Preconditions.checkNotNull(instance.createFirmwareUpdateController(activity, connection, mainExecutor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
