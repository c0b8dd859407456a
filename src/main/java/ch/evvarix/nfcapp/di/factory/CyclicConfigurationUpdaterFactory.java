/*
 * Builds a CyclicConfigurationUpdater from four resolved dependencies. The constructor and create
 * keep the AppModule plus one Provider per dependency. get resolves all four and hands them to the
 * static provideAction, which calls the module and null-checks the result. Code that already holds
 * the four values can call provideAction directly.
 */
package ch.evvarix.nfcapp.di.factory;

import android.os.Handler;

import ch.evvarix.nfcapp.assistantlog.NfcConnection;
import ch.evvarix.nfcapp.model.config.ConfigurationFactory;
import ch.evvarix.nfcapp.update.CyclicConfigurationUpdater;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Provider;

/**
 * Provides CyclicConfigurationUpdater by passing an NfcConnection, a Handler, a
 * ScheduledExecutorService and a ConfigurationFactory to
 * AppModule.provideCyclicConfigurationUpdater.
 */
public final class CyclicConfigurationUpdaterFactory implements Factory<CyclicConfigurationUpdater> {
    private final AppModule module;

    /**
     * This Provider and the other three are consulted on every get call. None of their values is
     * stored in this class.
     */
    private final Provider<NfcConnection> connectionProvider;

    private final Provider<Handler> handlerProvider;

    private final Provider<ScheduledExecutorService> executorProvider;

    private final Provider<ConfigurationFactory> configurationFactoryProvider;

    /**
     * Stores the Providers without null checks. A null one fails with NullPointerException only
     * when get calls it.
     */
    public CyclicConfigurationUpdaterFactory(AppModule module, Provider<NfcConnection> connectionProvider,
            Provider<Handler> handlerProvider, Provider<ScheduledExecutorService> executorProvider,
            Provider<ConfigurationFactory> configurationFactoryProvider) {
        this.module = module;
        this.connectionProvider = connectionProvider;
        this.handlerProvider = handlerProvider;
        this.executorProvider = executorProvider;
        this.configurationFactoryProvider = configurationFactoryProvider;
    }

    /**
     * Equivalent to calling the constructor, with the same argument order.
     */
    public static CyclicConfigurationUpdaterFactory create(AppModule module, Provider<NfcConnection> connectionProvider,
            Provider<Handler> handlerProvider, Provider<ScheduledExecutorService> executorProvider,
            Provider<ConfigurationFactory> configurationFactoryProvider) {
        return new CyclicConfigurationUpdaterFactory(module, connectionProvider, handlerProvider, executorProvider, configurationFactoryProvider);
    }

    public static CyclicConfigurationUpdater provideAction(AppModule module,
            NfcConnection connection, Handler handler, ScheduledExecutorService executor,
            ConfigurationFactory configurationFactory) {
        // The four argument types all differ, so reordering them breaks compilation rather than
        // miswiring silently. A null from the module throws NullPointerException.
        return Preconditions.checkNotNull(module.provideCyclicConfigurationUpdater(connection, handler, executor, configurationFactory), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Arguments are evaluated left to right, so the NfcConnection is fetched first and the
     * ConfigurationFactory last. An exception from any Provider stops the later ones and skips the
     * module call.
     */
    @Override
    public CyclicConfigurationUpdater get() {
        return provideAction(module, connectionProvider.get(), handlerProvider.get(), executorProvider.get(), configurationFactoryProvider.get());
    }
}
