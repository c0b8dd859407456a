/*
 * Supplies the ConnectionHandlerProvider binding for injection by sending every get() through the
 * static helper, which calls the module and rejects a null result.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.devcom.impl.nfc.ConnectionHandlerProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConnectionHandlerProviderFactory implements Factory<ConnectionHandlerProvider> {
  /**
   * The module is the only state kept, and no instance is cached here, so whether callers share
   * one ConnectionHandlerProvider depends on how the component scopes this binding.
   */
  private final AppModule module;

  public ConnectionHandlerProviderFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ConnectionHandlerProvider get() {
    return proxyProvideDevComConnection(module);
  }

  public static ConnectionHandlerProviderFactory create(AppModule module) {
    return new ConnectionHandlerProviderFactory(module);
  }

  /**
   * The ConnectionHandlerProvider comes from AppModule.provideDevcomSessionState with no inputs.
   * Each get() calls it again, and null throws NullPointerException.
   */
  public static ConnectionHandlerProvider proxyProvideDevComConnection(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideDevcomSessionState(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
