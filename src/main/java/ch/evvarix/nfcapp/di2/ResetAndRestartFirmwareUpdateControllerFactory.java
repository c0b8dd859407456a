/*
 * Resolves the reset-and-restart activity, the Bluetooth converter connection and an executor from
 * their providers on each get() and passes them to the module, null-checking the controller it
 * returns. Nothing is held between calls, so every get() produces a new controller.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.devcom.impl.converter.BluetoothConverterConnection;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;
import ch.evvarix.nfcapp.ui.activities.resetandrestart.ResetAndRestartActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

/**
 * Supplies FirmwareUpdateController by delegating to
 * ResetAndRestartModule.provideFirmwareUpdateController.
 */
public final class ResetAndRestartFirmwareUpdateControllerFactory implements Factory<FirmwareUpdateController> {
  /**
   * Held directly; only the activity, connection and executor are obtained lazily from providers.
   */
  private final ResetAndRestartModule module;
  private final Provider<ResetAndRestartActivity> activityProvider;
  private final Provider<BluetoothConverterConnection> converterManagerProvider;
  private final Provider<Executor> executorProvider;

  /**
   * Stores references only and has no static create() alongside it; a null provider fails on the
   * first get().
   */
  public ResetAndRestartFirmwareUpdateControllerFactory(ResetAndRestartModule module,
      Provider<ResetAndRestartActivity> activityProvider,
      Provider<BluetoothConverterConnection> converterManagerProvider, Provider<Executor> executorProvider) {
    this.module = module;
    this.activityProvider = activityProvider;
    this.converterManagerProvider = converterManagerProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public FirmwareUpdateController get() {
    // The activity is resolved first, then the converter connection, then the executor.
    return provideInstance(module, activityProvider.get(), converterManagerProvider.get(), executorProvider.get());
  }

  public static FirmwareUpdateController provideInstance(ResetAndRestartModule module,
      ResetAndRestartActivity activity, BluetoothConverterConnection converterManager,
      Executor executor) {
    // Throws a NullPointerException with this message if the module ever returns null.
    return Preconditions.checkNotNull(module.provideFirmwareUpdateController(activity, converterManager, executor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
