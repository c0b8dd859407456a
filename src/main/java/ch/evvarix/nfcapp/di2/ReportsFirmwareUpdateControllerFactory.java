/*
 * Supplies FirmwareUpdateController objects for ShowReportsActivity. Each get() takes the
 * activity, a BluetoothConverterConnection and an Executor from its providers and lets
 * ReportsModule.provideFirmwareUpdateController construct a new controller from them, so no two
 * calls share a controller. The static method makes the same module call, with the same null
 * check, for dependencies already at hand.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.devcom.impl.converter.BluetoothConverterConnection;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;
import ch.evvarix.nfcapp.ui.activities.reports.ShowReportsActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

/**
 * Holds one module and three providers for its whole life; all fields are final, so the wiring
 * cannot change after construction.
 */
public final class ReportsFirmwareUpdateControllerFactory implements Factory<FirmwareUpdateController> {
    private final ReportsModule module;

    private final Provider<ShowReportsActivity> activityProvider;

    private final Provider<BluetoothConverterConnection> converterManagerProvider;

    private final Provider<Executor> executorProvider;

    public ReportsFirmwareUpdateControllerFactory(ReportsModule module,
            Provider<ShowReportsActivity> activityProvider,
            Provider<BluetoothConverterConnection> converterManagerProvider,
            Provider<Executor> executorProvider) {
        this.module = module;
        this.activityProvider = activityProvider;
        this.converterManagerProvider = converterManagerProvider;
        this.executorProvider = executorProvider;
    }

    @Override
    public FirmwareUpdateController get() {
        // Arguments are evaluated left to right, so the activity is fetched before the connection
        // and the executor.
        FirmwareUpdateController result = module.provideFirmwareUpdateController(activityProvider.get(), converterManagerProvider.get(), executorProvider.get());
        // This throws a NullPointerException with the given message only if provideFirmwareUpdateController returns
        // null. The final ReportsModule always returns a new object.
        return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Bypasses the providers; the caller supplies the module and the three values.
     */
    public static FirmwareUpdateController provideFirmwareUpdateController(ReportsModule instance,
            ShowReportsActivity activity, BluetoothConverterConnection converterManager,
            Executor executor) {
        return Preconditions.checkNotNull(instance.provideFirmwareUpdateController(activity, converterManager, executor), "Cannot return null from a non-@Nullable @Provides method");
    }
}
