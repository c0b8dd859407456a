/*
 * Hands out ExecutorService instances from AppModule.provideExecutorService. That method creates a
 * new single-thread executor each time, so every get() starts a separate executor unless the
 * binding is scoped.
 */
package ch.evvarix.nfcapp.di.factory;

import java.util.concurrent.ExecutorService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ExecutorServiceFactory implements Factory<ExecutorService> {
  private final AppModule module;

  public ExecutorServiceFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ExecutorService get() {
    return provideExecutorService(module);
  }

  public static ExecutorServiceFactory create(AppModule module) {
    return new ExecutorServiceFactory(module);
  }

  public static ExecutorService provideExecutorService(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideExecutorService(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
