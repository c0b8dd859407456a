/*
 * get() fetches the dispatcher on each call, and the static helper throws a NullPointerException
 * if the module returns null. ExecutorFactory also yields an Executor, but builds it from a
 * scheduled executor instead.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.ergon.android.util.ui.UiDispatcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

/**
 * Adapts the UiDispatcher into a plain Executor through ExecutorModule.provideUiExecutor.
 * UiDispatcherFactory in this package produces the UiDispatcher type.
 */
public final class UiExecutorFactory implements Factory<Executor> {
  private final ExecutorModule module;

  /**
   * Supplies the UiDispatcher, read once per get() call.
   */
  private final Provider<UiDispatcher> uiExecutorProvider;

  public UiExecutorFactory(ExecutorModule module, Provider<UiDispatcher> uiExecutorProvider) {
    this.module = module;
    this.uiExecutorProvider = uiExecutorProvider;
  }

  @Override
  public Executor get() {
    return proxyProvideUiExecutor(module, uiExecutorProvider.get());
  }

  /**
   * Stores the module and provider; the dispatcher is not fetched until get() runs.
   */
  public static UiExecutorFactory create(
      ExecutorModule module, Provider<UiDispatcher> uiExecutorProvider) {
    return new UiExecutorFactory(module, uiExecutorProvider);
  }

  public static Executor proxyProvideUiExecutor(ExecutorModule instance, UiDispatcher uiExecutor) {
    // Throws a NullPointerException with the message below on a null result.
    return Preconditions.checkNotNull(
        instance.provideUiExecutor(uiExecutor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
