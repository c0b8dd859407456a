/*
 * Supplies the ListeningScheduledExecutorService from
 * ExecutorModule.provideListeningScheduledExecutor. ExecutorFactory, ListeningExecutorFactory and
 * ScheduledExecutorFactory all take this type as their input.
 */
package ch.evvarix.nfcapp.di.factory;

import com.google.common.util.concurrent.ListeningScheduledExecutorService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ListeningScheduledExecutorFactory implements Factory<ListeningScheduledExecutorService> {
  private final ExecutorModule module;

  public ListeningScheduledExecutorFactory(ExecutorModule module) {
    this.module = module;
  }

  @Override
  public ListeningScheduledExecutorService get() {
    // The factory holds no instance, so each call asks the module again.
    return proxyProvideListeningScheduledExecutor(module);
  }

  public static ListeningScheduledExecutorFactory create(ExecutorModule module) {
    return new ListeningScheduledExecutorFactory(module);
  }

  public static ListeningScheduledExecutorService proxyProvideListeningScheduledExecutor(
      ExecutorModule instance) {
    // A null from the module raises a NullPointerException here.
    return Preconditions.checkNotNull(
        instance.provideListeningScheduledExecutor(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
