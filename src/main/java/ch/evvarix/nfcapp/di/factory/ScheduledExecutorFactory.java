/*
 * Supplies a ScheduledExecutorService by passing a ListeningScheduledExecutorService from its
 * provider to ExecutorModule.provideScheduledExecutorService, refusing a null result.
 */
package ch.evvarix.nfcapp.di.factory;

import com.google.common.util.concurrent.ListeningScheduledExecutorService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Provider;

public final class ScheduledExecutorFactory implements Factory<ScheduledExecutorService> {
  private final ExecutorModule module;

  /**
   * ExecutorFactory and ListeningExecutorFactory take the same input type, and
   * ListeningScheduledExecutorFactory produces it.
   */
  private final Provider<ListeningScheduledExecutorService> scheduledExecutorProvider;

  public ScheduledExecutorFactory(
      ExecutorModule module,
      Provider<ListeningScheduledExecutorService> scheduledExecutorProvider) {
    this.module = module;
    this.scheduledExecutorProvider = scheduledExecutorProvider;
  }

  @Override
  public ScheduledExecutorService get() {
    // Fetches the input and calls the module on every get(), with no caching in this class.
    return proxyProvideScheduledExecutor(module, scheduledExecutorProvider.get());
  }

  public static ScheduledExecutorFactory create(
      ExecutorModule module,
      Provider<ListeningScheduledExecutorService> scheduledExecutorProvider) {
    // No provider is called at construction; inputs are read only when get() runs.
    return new ScheduledExecutorFactory(module, scheduledExecutorProvider);
  }

  public static ScheduledExecutorService proxyProvideScheduledExecutor(
      ExecutorModule instance, ListeningScheduledExecutorService scheduledExecutor) {
    // checkNotNull throws a NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(
        instance.provideScheduledExecutorService(scheduledExecutor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
