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
 * ScheduledExecutorService and a ConfigurationFactory to AppModule.provideScheduler.
 */
public final class ActionFactory implements Factory<CyclicConfigurationUpdater> {
    private final AppModule module;

    /**
     * Despite its name, this field supplies the NfcConnection, not a Context.
     */
    private final Provider<NfcConnection> contextProvider;

    private final Provider<Handler> handlerProvider;

    private final Provider<ScheduledExecutorService> executorProvider;

    private final Provider<ConfigurationFactory> configurationFactoryProvider;

    public ActionFactory(AppModule module, Provider<NfcConnection> contextProvider,
            Provider<Handler> handlerProvider, Provider<ScheduledExecutorService> executorProvider,
            Provider<ConfigurationFactory> configurationFactoryProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.handlerProvider = handlerProvider;
        this.executorProvider = executorProvider;
        this.configurationFactoryProvider = configurationFactoryProvider;
    }

    public static ActionFactory create(AppModule module, Provider<NfcConnection> contextProvider,
            Provider<Handler> handlerProvider, Provider<ScheduledExecutorService> executorProvider,
            Provider<ConfigurationFactory> configurationFactoryProvider) {
        return new ActionFactory(module, contextProvider, handlerProvider, executorProvider, configurationFactoryProvider);
    }

    public static CyclicConfigurationUpdater provideAction(AppModule module,
            NfcConnection context, Handler handler, ScheduledExecutorService executor,
            ConfigurationFactory configurationFactory) {
        // The four argument types all differ, so reordering them breaks compilation rather than
        // miswiring silently. A null from provideScheduler throws NullPointerException.
        return Preconditions.checkNotNull(module.provideScheduler(context, handler, executor, configurationFactory), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public CyclicConfigurationUpdater get() {
        // Providers are queried left to right on each get(), so every call may receive new
        // dependencies unless they are scoped.
        return provideAction(module, contextProvider.get(), handlerProvider.get(), executorProvider.get(), configurationFactoryProvider.get());
    }
}
