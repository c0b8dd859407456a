/*
 * Builds a WriteConfigurationTask from an NfcConnection, ApplicationPreferences, a
 * ListeningExecutorService and two plain Executors by passing them to
 * AppModule.provideBackgroundTasks. The constructor and create store the providers; get() resolves
 * them, and the static helper calls the module and checks the result for null. No state beyond the
 * module and the providers is held.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.assistantlog.NfcConnection;
import ch.evvarix.nfcapp.update.WriteConfigurationTask;

import com.google.common.util.concurrent.ListeningExecutorService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

/**
 * Dagger factory for WriteConfigurationTask; every get() resolves all five providers and calls
 * AppModule.provideBackgroundTasks with them, so any reuse of instances depends on how the
 * providers are scoped.
 */
public final class WriteConfigurationTaskFactory implements Factory<WriteConfigurationTask> {
  private final AppModule module;

  private final Provider<NfcConnection> environmentProvider;

  private final Provider<ApplicationPreferences> preferencesProvider;

  private final Provider<ListeningExecutorService> executorServiceProvider;

  /**
   * Shares the type Executor with backgroundExecutorProvider, so only argument position separates
   * them; swapping the two in the constructor, create or get still compiles but feeds each
   * executor into the other's slot.
   */
  private final Provider<Executor> executorProvider;

  private final Provider<Executor> backgroundExecutorProvider;

  public WriteConfigurationTaskFactory(AppModule module, Provider<NfcConnection> environmentProvider,
      Provider<ApplicationPreferences> preferencesProvider,
      Provider<ListeningExecutorService> executorServiceProvider, Provider<Executor> executorProvider,
      Provider<Executor> backgroundExecutorProvider) {
    this.module = module;
    this.environmentProvider = environmentProvider;
    this.preferencesProvider = preferencesProvider;
    this.executorServiceProvider = executorServiceProvider;
    this.executorProvider = executorProvider;
    this.backgroundExecutorProvider = backgroundExecutorProvider;
  }

  @Override
  public WriteConfigurationTask get() {
    // Providers are resolved left to right, starting with the environment; if one throws, the
    // later ones are never queried and the module is not called.
    return provideSession(module, environmentProvider.get(), preferencesProvider.get(), executorServiceProvider.get(), executorProvider.get(), backgroundExecutorProvider.get());
  }

  public static WriteConfigurationTaskFactory create(AppModule module,
      Provider<NfcConnection> environmentProvider,
      Provider<ApplicationPreferences> preferencesProvider,
      Provider<ListeningExecutorService> executorServiceProvider, Provider<Executor> executorProvider,
      Provider<Executor> backgroundExecutorProvider) {
    // Only forwards to the constructor, taking its arguments in the same order.
    return new WriteConfigurationTaskFactory(module, environmentProvider, preferencesProvider, executorServiceProvider, executorProvider, backgroundExecutorProvider);
  }

  /**
   * Static path that skips the providers; a null result from the module method throws
   * NullPointerException here rather than being injected as null.
   */
  public static WriteConfigurationTask provideSession(AppModule instance,
      NfcConnection environment, ApplicationPreferences preferences, ListeningExecutorService executorService,
      Executor executor, Executor backgroundExecutor) {
    return Preconditions.checkNotNull(instance.provideBackgroundTasks(environment, preferences, executorService, executor, backgroundExecutor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
