/*
 * Supplies a ReadConfigurationTask. It gathers an NfcConnection, a ListeningExecutorService and
 * two Executors from providers and hands them to AppModule.provideTaskRunner. The two Executor
 * providers share a type, so only their position in the constructor, in create and in the module
 * call tells them apart. A null result from the module ends in a NullPointerException.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.assistantlog.NfcConnection;
import ch.evvarix.nfcapp.update.ReadConfigurationTask;

import com.google.common.util.concurrent.ListeningExecutorService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class ReadConfigurationTaskFactory implements Factory<ReadConfigurationTask> {
  private final AppModule module;

  private final Provider<NfcConnection> storeProvider;

  private final Provider<ListeningExecutorService> listeningExecutorProvider;

  /**
   * Becomes the third module argument.
   */
  private final Provider<Executor> executorProvider;

  /**
   * Becomes the fourth module argument. Passing the two Executor providers in swapped order
   * compiles without error but swaps the executors the task receives.
   */
  private final Provider<Executor> backgroundExecutorProvider;

  public ReadConfigurationTaskFactory(
      AppModule module,
      Provider<NfcConnection> storeProvider,
      Provider<ListeningExecutorService> listeningExecutorProvider,
      Provider<Executor> executorProvider,
      Provider<Executor> backgroundExecutorProvider) {
    this.module = module;
    this.storeProvider = storeProvider;
    this.listeningExecutorProvider = listeningExecutorProvider;
    this.executorProvider = executorProvider;
    this.backgroundExecutorProvider = backgroundExecutorProvider;
  }

  @Override
  public ReadConfigurationTask get() {
    // Providers are called left to right, so a failure in one leaves the later ones unasked.
    return proxyProvideWorkerPool(
        module,
        storeProvider.get(),
        listeningExecutorProvider.get(),
        executorProvider.get(),
        backgroundExecutorProvider.get());
  }

  public static ReadConfigurationTaskFactory create(
      AppModule module,
      Provider<NfcConnection> storeProvider,
      Provider<ListeningExecutorService> listeningExecutorProvider,
      Provider<Executor> executorProvider,
      Provider<Executor> backgroundExecutorProvider) {
    return new ReadConfigurationTaskFactory(
        module,
        storeProvider,
        listeningExecutorProvider,
        executorProvider,
        backgroundExecutorProvider);
  }

  public static ReadConfigurationTask proxyProvideWorkerPool(
      AppModule instance,
      NfcConnection store,
      ListeningExecutorService listeningExecutor,
      Executor executor,
      Executor backgroundExecutor) {
    // checkNotNull throws with this message if the module returns null.
    return Preconditions.checkNotNull(
        instance.provideTaskRunner(store, listeningExecutor, executor, backgroundExecutor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
