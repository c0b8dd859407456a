/*
 * Supplies FirmwareUpdateController objects for ConfigurableWorkflowActivity. Each get() pulls an
 * activity, a BluetoothConverterConnection and an Executor from its three providers and passes
 * them to ConfigurableWorkflowModule.provideFirmwareUpdateController, which constructs a new
 * controller from them. A static method offers the same module call for dependencies already in
 * hand.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.devcom.impl.converter.BluetoothConverterConnection;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;
import ch.evvarix.nfcapp.ui.activities.configurableworkflow.ConfigurableWorkflowActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

/**
 * Differs from ReportsFirmwareUpdateControllerFactory and TrendingFirmwareUpdateControllerFactory
 * only in the module and activity types it is bound to.
 */
public final class ConfigurableWorkflowFirmwareUpdateControllerFactory implements Factory<FirmwareUpdateController> {
    private final ConfigurableWorkflowModule module;

    private final Provider<ConfigurableWorkflowActivity> activityProvider;

    private final Provider<BluetoothConverterConnection> converterManagerProvider;

    /**
     * Passed on to the controller; the factory itself runs nothing on this executor.
     */
    private final Provider<Executor> executorProvider;

    public ConfigurableWorkflowFirmwareUpdateControllerFactory(ConfigurableWorkflowModule module,
            Provider<ConfigurableWorkflowActivity> activityProvider,
            Provider<BluetoothConverterConnection> converterManagerProvider,
            Provider<Executor> executorProvider) {
        this.module = module;
        this.activityProvider = activityProvider;
        this.converterManagerProvider = converterManagerProvider;
        this.executorProvider = executorProvider;
    }

    @Override
    public FirmwareUpdateController get() {
        // Java evaluates arguments left to right, so the activity provider is asked first, then
        // the connection provider, then the executor provider.
        FirmwareUpdateController result = module.provideFirmwareUpdateController(activityProvider.get(), converterManagerProvider.get(), executorProvider.get());
        // ConfigurableWorkflowModule is final and its provideFirmwareUpdateController always uses new, so this
        // check does not fire here.
        return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Same construction without providers: the caller passes the module and all three dependencies
     * itself.
     */
    public static FirmwareUpdateController provideFirmwareUpdateController(ConfigurableWorkflowModule instance,
            ConfigurableWorkflowActivity activity, BluetoothConverterConnection converterManager,
            Executor executor) {
        return Preconditions.checkNotNull(instance.provideFirmwareUpdateController(activity, converterManager, executor), "Cannot return null from a non-@Nullable @Provides method");
    }
}
