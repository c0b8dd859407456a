/*
 * Supplies FirmwareUpdateController objects for TrendingActivity. On each get() it takes an
 * activity, a BluetoothConverterConnection and an Executor from providers and hands them to
 * TrendingModule.provideFirmwareUpdateController. The factory itself is final, but the module it
 * calls is not, so what get() returns depends on the TrendingModule instance passed to the
 * constructor.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.devcom.impl.converter.BluetoothConverterConnection;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;
import ch.evvarix.nfcapp.ui.activities.trending.TrendingActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class TrendingFirmwareUpdateControllerFactory implements Factory<FirmwareUpdateController> {
    private final TrendingModule module;

    private final Provider<TrendingActivity> activityProvider;

    private final Provider<BluetoothConverterConnection> converterManagerProvider;

    private final Provider<Executor> executorProvider;

    public TrendingFirmwareUpdateControllerFactory(TrendingModule module,
            Provider<TrendingActivity> activityProvider,
            Provider<BluetoothConverterConnection> converterManagerProvider,
            Provider<Executor> executorProvider) {
        this.module = module;
        this.activityProvider = activityProvider;
        this.converterManagerProvider = converterManagerProvider;
        this.executorProvider = executorProvider;
    }

    @Override
    public FirmwareUpdateController get() {
        // Each provider is asked once per call, activity first; a throw from any of them stops the
        // call before the module runs.
        FirmwareUpdateController result = module.provideFirmwareUpdateController(activityProvider.get(), converterManagerProvider.get(), executorProvider.get());
        // This can fire only if a subclass of the non-final TrendingModule overrides
        // provideFirmwareUpdateController to return null.
        return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Lets a caller holding a TrendingModule and the three values skip the providers; the same
     * null check applies.
     */
    public static FirmwareUpdateController provideFirmwareUpdateController(TrendingModule instance,
            TrendingActivity activity, BluetoothConverterConnection converterManager,
            Executor executor) {
        return Preconditions.checkNotNull(instance.provideFirmwareUpdateController(activity, converterManager, executor), "Cannot return null from a non-@Nullable @Provides method");
    }
}
