/*
 * Dagger Factory that builds DefaultActivityHelper through AppModule.provideActivityHelper. It
 * resolves MainView from its provider on each get, and that MainView comes from the
 * BindActionBarHandler chain. The module creates a new helper per call. A null result throws
 * NullPointerException.
 */
package ch.evvarix.nfcapp.di.wiring;

import ch.evvarix.nfcapp.ui.activities.DefaultActivityHelper;
import ch.evvarix.nfcapp.ui.activities.MainView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideActivityHelperFactory implements Factory<DefaultActivityHelper> {
  private final AppModule module;

  private final Provider<MainView> mainViewProvider;

  public ProvideActivityHelperFactory(AppModule module, Provider<MainView> mainViewProvider) {
    this.module = module;
    this.mainViewProvider = mainViewProvider;
  }

  @Override
  public DefaultActivityHelper get() {
    // The MainView is resolved fresh on each get. Each new helper receives whatever MainView the
    // provider currently yields.
    return Preconditions.checkNotNull(module.provideActivityHelper(mainViewProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * For callers that already hold a MainView. It skips the provider.
   */
  public static DefaultActivityHelper provideActivityHelper(AppModule instance, MainView mainView) {
    return Preconditions.checkNotNull(instance.provideActivityHelper(mainView), "Cannot return null from a non-@Nullable @Provides method");
  }
}
