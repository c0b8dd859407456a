/*
 * Dagger Factory for ProfiledReadConfigurationTask: get() asks each of its providers for a value
 * and passes them in constructor order to newInstance, which constructs a new task. Every get()
 * call therefore returns a separate task; whether the dependencies inside are shared depends on
 * what the providers return.
 */
package ch.evvarix.nfcapp.update;

import ch.evvarix.nfcapp.profile.DeviceProfileLoader;
import ch.evvarix.nfcapp.assistantlog.NfcConnection;

import com.google.common.util.concurrent.ListeningExecutorService;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class ProfiledReadConfigurationTask_Factory implements Factory<ProfiledReadConfigurationTask> {

    private final Provider<DeviceProfileLoader> profileFactoryProvider;

    private final Provider<NfcConnection> devCommProvider;

    private final Provider<ListeningExecutorService> commandExecutorProvider;

    private final Provider<Executor> uiExecutorProvider;

    private final Provider<Executor> backgroundExecutorProvider;

    /**
     * Only stores the providers; no dependency is resolved until get().
     */
    public ProfiledReadConfigurationTask_Factory(Provider<DeviceProfileLoader> profileFactoryProvider, Provider<NfcConnection> devCommProvider, Provider<ListeningExecutorService> commandExecutorProvider, Provider<Executor> uiExecutorProvider, Provider<Executor> backgroundExecutorProvider) {
        this.profileFactoryProvider = profileFactoryProvider;
        this.devCommProvider = devCommProvider;
        this.commandExecutorProvider = commandExecutorProvider;
        this.uiExecutorProvider = uiExecutorProvider;
        this.backgroundExecutorProvider = backgroundExecutorProvider;
    }

    /**
     * Static equivalent of the constructor.
     */
    public static ProfiledReadConfigurationTask_Factory create(Provider<DeviceProfileLoader> profileFactoryProvider, Provider<NfcConnection> devCommProvider, Provider<ListeningExecutorService> commandExecutorProvider, Provider<Executor> uiExecutorProvider, Provider<Executor> backgroundExecutorProvider) {
        return new ProfiledReadConfigurationTask_Factory(profileFactoryProvider, devCommProvider, commandExecutorProvider, uiExecutorProvider, backgroundExecutorProvider);
    }

    /**
     * Constructs a task from dependencies already at hand; get() goes through this too.
     */
    public static ProfiledReadConfigurationTask newInstance(DeviceProfileLoader deviceProfileFactory, NfcConnection devComm, ListeningExecutorService commandExecutor, Executor uiExecutor, Executor backgroundExecutor) {
        return new ProfiledReadConfigurationTask(deviceProfileFactory, devComm, commandExecutor, uiExecutor, backgroundExecutor);
    }

    @Override
    public ProfiledReadConfigurationTask get() {
        // Argument order must match the ProfiledReadConfigurationTask constructor; the two
        // Executor providers differ only by position, so swapping uiExecutorProvider and
        // backgroundExecutorProvider would still compile but hand each executor the other's role.
        return ProfiledReadConfigurationTask_Factory.newInstance(this.profileFactoryProvider.get(), this.devCommProvider.get(), this.commandExecutorProvider.get(), this.uiExecutorProvider.get(), this.backgroundExecutorProvider.get());
    }
}
