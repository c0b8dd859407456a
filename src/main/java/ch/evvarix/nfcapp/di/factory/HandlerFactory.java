/*
 * Supplies an Android Handler from ExecutorModule.provideHandler, which takes no arguments, and
 * refuses a null result.
 */
package ch.evvarix.nfcapp.di.factory;

import android.os.Handler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HandlerFactory implements Factory<Handler> {
  private final ExecutorModule module;

  public HandlerFactory(ExecutorModule module) {
    this.module = module;
  }

  @Override
  public Handler get() {
    // Asks the module afresh on every call; this factory stores no Handler.
    return proxyProvideHandler(module);
  }

  public static HandlerFactory create(ExecutorModule module) {
    return new HandlerFactory(module);
  }

  public static Handler proxyProvideHandler(ExecutorModule instance) {
    return Preconditions.checkNotNull(
        instance.provideHandler(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
