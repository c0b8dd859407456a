/*
 * Supplies a UiDispatcher from ExecutorModule.provideUiDispatcher, which takes no arguments, and
 * rejects a null result. UiExecutorFactory takes this type as its input.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.ergon.android.util.ui.UiDispatcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UiDispatcherFactory implements Factory<UiDispatcher> {
  private final ExecutorModule module;

  public UiDispatcherFactory(ExecutorModule module) {
    this.module = module;
  }

  @Override
  public UiDispatcher get() {
    // Each call asks the module again, since nothing is stored here.
    return proxyProvideUiUtil(module);
  }

  public static UiDispatcherFactory create(ExecutorModule module) {
    return new UiDispatcherFactory(module);
  }

  public static UiDispatcher proxyProvideUiUtil(ExecutorModule instance) {
    return Preconditions.checkNotNull(
        instance.provideUiDispatcher(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
