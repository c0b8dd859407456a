/*
 * Supplies a plain Executor. A ListeningScheduledExecutorService is fetched from its provider and
 * handed to ExecutorModule.provideExecutor, and a null result is rejected.
 */
package ch.evvarix.nfcapp.di.factory;

import com.google.common.util.concurrent.ListeningScheduledExecutorService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class ExecutorFactory implements Factory<Executor> {
  private final ExecutorModule module;

  /**
   * ListeningScheduledExecutorFactory in this package produces this input type.
   */
  private final Provider<ListeningScheduledExecutorService> scheduledExecutorProvider;

  public ExecutorFactory(
      ExecutorModule module,
      Provider<ListeningScheduledExecutorService> scheduledExecutorProvider) {
    this.module = module;
    this.scheduledExecutorProvider = scheduledExecutorProvider;
  }

  @Override
  public Executor get() {
    // The scheduled executor is fetched on every call; whether it is the same object each time
    // depends on the provider given to create.
    return proxyProvideExecutor(module, scheduledExecutorProvider.get());
  }

  public static ExecutorFactory create(
      ExecutorModule module,
      Provider<ListeningScheduledExecutorService> scheduledExecutorProvider) {
    return new ExecutorFactory(module, scheduledExecutorProvider);
  }

  public static Executor proxyProvideExecutor(
      ExecutorModule instance, ListeningScheduledExecutorService scheduledExecutor) {
    // Throws a NullPointerException with the message below if the module returns null.
    return Preconditions.checkNotNull(
        instance.provideExecutor(scheduledExecutor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
