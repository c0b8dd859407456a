/*
 * Produces a FirmwareUpdateController for CalibrationActivity. get() resolves the activity,
 * Bluetooth converter connection and executor providers and hands the values to the static
 * provideInstance. provideInstance calls CalibrationModule.provideFirmwareUpdateController and
 * rejects a null result. Because get() routes through provideInstance, both paths share one module
 * call and one null check.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.devcom.impl.converter.BluetoothConverterConnection;
import ch.evvarix.nfcapp.ui.activities.CalibrationActivity;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

/**
 * Supplies FirmwareUpdateController by delegating to CalibrationModule.provideFirmwareUpdateController.
 */
public final class CalibrationFirmwareUpdateControllerFactory implements Factory<FirmwareUpdateController> {
  private final CalibrationModule module;
  private final Provider<CalibrationActivity> activityProvider;
  /**
   * Supplies the BluetoothConverterConnection that the module receives as its converterManager
   * argument.
   */
  private final Provider<BluetoothConverterConnection> converterManagerProvider;
  private final Provider<Executor> executorProvider;

  /**
   * Each provider has a different type argument, so passing two of them in swapped positions does
   * not compile.
   */
  public CalibrationFirmwareUpdateControllerFactory(CalibrationModule module, Provider<CalibrationActivity> activityProvider,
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
    // Arguments are evaluated left to right, so a throwing provider leaves the later providers
    // unasked and the module is never called.
    return provideInstance(module, activityProvider.get(), converterManagerProvider.get(), executorProvider.get());
  }

  /**
   * Static form for callers with resolved dependencies. A null from the module throws
   * NullPointerException instead of being returned.
   */
  public static FirmwareUpdateController provideInstance(CalibrationModule module,
      CalibrationActivity activity, BluetoothConverterConnection converterManager,
      Executor executor) {
    return Preconditions.checkNotNull(module.provideFirmwareUpdateController(activity, converterManager, executor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
