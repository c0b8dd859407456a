package ch.evvarix.nfcapp.di.factory;

import d.f.a.b_2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppDependencyFactory implements Factory<b_2> {
  private final AppModule module;

  public AppDependencyFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public b_2 get() {
    return proxyProvideAppDependency(module);
  }

  public static AppDependencyFactory create(AppModule module) {
    return new AppDependencyFactory(module);
  }

  /**
   * Obtains the b_2 value from AppModule.provideIoScope. A null result throws NullPointerException
   * rather than reaching callers.
   */
  public static b_2 proxyProvideAppDependency(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideIoScope(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
