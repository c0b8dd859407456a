/*
 * Dagger Factory that supplies MainView. It takes the ActionBarHandlerImpl from its provider and
 * passes it through AppModule.bindActionBarHandler, which returns that same object. Both get and
 * the static method throw NullPointerException if the module returns null.
 */
package ch.evvarix.nfcapp.di.wiring;

import ch.evvarix.nfcapp.ui.activities.ActionBarHandlerImpl;
import ch.evvarix.nfcapp.ui.activities.MainView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BindActionBarHandlerFactory implements Factory<MainView> {
  private final AppModule module;

  private final Provider<ActionBarHandlerImpl> sourceProvider;

  public BindActionBarHandlerFactory(AppModule module,
      Provider<ActionBarHandlerImpl> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public MainView get() {
    // The provider is queried on every get, so whether the MainView is shared depends on how
    // sourceProvider is scoped.
    return Preconditions.checkNotNull(module.bindActionBarHandler(sourceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * For callers that already hold the ActionBarHandlerImpl. It skips the provider.
   */
  public static MainView bindActionBarHandler(AppModule instance, ActionBarHandlerImpl impl) {
    return Preconditions.checkNotNull(instance.bindActionBarHandler(impl), "Cannot return null from a non-@Nullable @Provides method");
  }
}
