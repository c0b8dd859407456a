package ch.evvarix.nfcapp.di.factory;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppDependencyFactory implements Factory<Bus> {
  private final AppModule module;

  public AppDependencyFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Bus get() {
    return proxyProvideAppDependency(module);
  }

  public static AppDependencyFactory create(AppModule module) {
    return new AppDependencyFactory(module);
  }

  /**
   * Obtains the Bus value from AppModule.provideIoScope. A null result throws NullPointerException
   * rather than reaching callers.
   */
  public static Bus proxyProvideAppDependency(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideIoScope(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
