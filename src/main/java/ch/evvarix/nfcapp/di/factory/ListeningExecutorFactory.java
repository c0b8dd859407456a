/*
 * Passes a ListeningScheduledExecutorService to the module's provideListeningExecutorService and
 * returns the ListeningExecutorService it builds. A null result fails with a NullPointerException.
 */
package ch.evvarix.nfcapp.di.factory;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ListeningExecutorFactory implements Factory<ListeningExecutorService> {
  private final ExecutorModule module;

  /**
   * Supplies the scheduled executor. ListeningScheduledExecutorFactory in this package yields this
   * type, and ExecutorFactory and ScheduledExecutorFactory take the same input.
   */
  private final Provider<ListeningScheduledExecutorService> scheduledExecutorProvider;

  public ListeningExecutorFactory(
      ExecutorModule module,
      Provider<ListeningScheduledExecutorService> scheduledExecutorProvider) {
    this.module = module;
    this.scheduledExecutorProvider = scheduledExecutorProvider;
  }

  @Override
  public ListeningExecutorService get() {
    // Fetches the input and calls the module on every get(), keeping nothing between calls.
    return proxyProvideListeningExecutor(module, scheduledExecutorProvider.get());
  }

  public static ListeningExecutorFactory create(
      ExecutorModule module,
      Provider<ListeningScheduledExecutorService> scheduledExecutorProvider) {
    return new ListeningExecutorFactory(module, scheduledExecutorProvider);
  }

  public static ListeningExecutorService proxyProvideListeningExecutor(
      ExecutorModule instance, ListeningScheduledExecutorService scheduledExecutor) {
    // checkNotNull throws with this message when the module returns null.
    return Preconditions.checkNotNull(
        instance.provideListeningExecutorService(scheduledExecutor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
