/*
 * Resolves the mid-report activity, the Bluetooth converter connection and an executor from their
 * providers on every get(), then passes them to the module and null-checks what it returns.
 * Nothing is cached, so repeated get() calls each yield a new controller.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.devcom.impl.converter.BluetoothConverterConnection;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;
import ch.evvarix.nfcapp.ui.activities.mid.report.MidReportActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

/**
 * Supplies FirmwareUpdateController by delegating to MidReportModule.provideFirmwareUpdateController.
 */
public final class MidReportFirmwareUpdateControllerFactory implements Factory<FirmwareUpdateController> {
  /**
   * Used directly; only the three dependencies below are resolved lazily.
   */
  private final MidReportModule module;
  private final Provider<MidReportActivity> activityProvider;
  private final Provider<BluetoothConverterConnection> converterManagerProvider;
  private final Provider<Executor> executorProvider;

  /**
   * This class offers no static create(), so the constructor is the only way to obtain one; it
   * stores references without checking them.
   */
  public MidReportFirmwareUpdateControllerFactory(MidReportModule module, Provider<MidReportActivity> activityProvider,
      Provider<BluetoothConverterConnection> converterManagerProvider, Provider<Executor> executorProvider) {
    this.module = module;
    this.activityProvider = activityProvider;
    this.converterManagerProvider = converterManagerProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public FirmwareUpdateController get() {
    // The activity is resolved before the converter connection and the executor, following Java's
    // left-to-right argument evaluation.
    return provideInstance(module, activityProvider.get(), converterManagerProvider.get(), executorProvider.get());
  }

  public static FirmwareUpdateController provideInstance(MidReportModule module,
      MidReportActivity activity, BluetoothConverterConnection converterManager,
      Executor executor) {
    // Throws a NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(module.provideFirmwareUpdateController(activity, converterManager, executor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
