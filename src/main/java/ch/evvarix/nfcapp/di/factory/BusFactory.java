package ch.evvarix.nfcapp.di.factory;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BusFactory implements Factory<Bus> {
  private final AppModule module;

  public BusFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Bus get() {
    return proxyProvideBus(module);
  }

  public static BusFactory create(AppModule module) {
    return new BusFactory(module);
  }

  /**
   * Obtains the Bus value from AppModule.provideBus. A null result throws NullPointerException
   * rather than reaching callers.
   */
  public static Bus proxyProvideBus(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideBus(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
