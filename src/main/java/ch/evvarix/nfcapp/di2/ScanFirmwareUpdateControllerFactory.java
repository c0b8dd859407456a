/*
 * Produces a FirmwareUpdateController for ScanActivity. get() resolves the activity, Bluetooth
 * converter connection and executor providers and forwards them to the static provideInstance.
 * provideInstance calls ScanModule.provideFirmwareUpdateController and rejects a null result. Both
 * entry points therefore share one module call and one null check.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.devcom.impl.converter.BluetoothConverterConnection;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;
import ch.evvarix.nfcapp.ui.activities.ScanActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

/**
 * Supplies FirmwareUpdateController by delegating to ScanModule.provideFirmwareUpdateController.
 */
public final class ScanFirmwareUpdateControllerFactory implements Factory<FirmwareUpdateController> {
  private final ScanModule module;
  private final Provider<ScanActivity> activityProvider;
  /**
   * Supplies the BluetoothConverterConnection that the module receives as its converterManager
   * argument.
   */
  private final Provider<BluetoothConverterConnection> converterManagerProvider;
  private final Provider<Executor> executorProvider;

  /**
   * Only stores its arguments; no provider is resolved until get() runs.
   */
  public ScanFirmwareUpdateControllerFactory(ScanModule module, Provider<ScanActivity> activityProvider,
      Provider<BluetoothConverterConnection> converterManagerProvider, Provider<Executor> executorProvider) {
    this.module = module;
    this.activityProvider = activityProvider;
    this.converterManagerProvider = converterManagerProvider;
    this.executorProvider = executorProvider;
  }

  /**
   * Every call asks all three providers again and builds a new controller.
   */
  @Override
  public FirmwareUpdateController get() {
    // Providers are asked left to right, so an exception from the activity provider means the
    // connection and executor providers are never asked.
    return provideInstance(module, activityProvider.get(), converterManagerProvider.get(), executorProvider.get());
  }

  /**
   * Static form for resolved dependencies. A null from the module throws NullPointerException
   * instead of being returned.
   */
  public static FirmwareUpdateController provideInstance(ScanModule module, ScanActivity activity,
      BluetoothConverterConnection converterManager, Executor executor) {
    // Callers of this static form own the lifetimes of the activity, connection and executor they
    // pass in.
    return Preconditions.checkNotNull(module.provideFirmwareUpdateController(activity, converterManager, executor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
