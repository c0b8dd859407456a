/*
 * Dagger Factory that builds ActionBarHandlerImpl through AppModule.provideActionBarHandler. On
 * each get it pulls the connector factory and the logout helper from their providers and passes
 * them in that order. Because the module constructs a new handler on each call, every get returns
 * a fresh handler. A null result throws NullPointerException.
 */
package ch.evvarix.nfcapp.di.wiring;

import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudLogoutHelper;
import ch.evvarix.nfcapp.ui.activities.ActionBarHandlerImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideActionBarHandlerFactory implements Factory<ActionBarHandlerImpl> {
  private final AppModule module;

  private final Provider<CloudConnectorFactory> connectorFactoryProvider;

  private final Provider<CloudLogoutHelper> logoutHelperProvider;

  public ProvideActionBarHandlerFactory(AppModule module,
      Provider<CloudConnectorFactory> connectorFactoryProvider,
      Provider<CloudLogoutHelper> logoutHelperProvider) {
    this.module = module;
    this.connectorFactoryProvider = connectorFactoryProvider;
    this.logoutHelperProvider = logoutHelperProvider;
  }

  @Override
  public ActionBarHandlerImpl get() {
    // The argument order must match provideActionBarHandler: connector factory first, then logout
    // helper. Since their types differ, a swap would fail to compile.
    return Preconditions.checkNotNull(module.provideActionBarHandler(connectorFactoryProvider.get(), logoutHelperProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static path for callers that already hold both dependencies. It creates a new handler with the
   * same null check.
   */
  public static ActionBarHandlerImpl provideActionBarHandler(AppModule instance,
      CloudConnectorFactory connectorFactory, CloudLogoutHelper logoutHelper) {
    return Preconditions.checkNotNull(instance.provideActionBarHandler(connectorFactory, logoutHelper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
