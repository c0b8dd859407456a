/*
 * Dagger Factory that supplies SettingsFlags. It passes the DefaultActivityHelper from its
 * provider through AppModule.bindActivityHelper, which returns it unchanged. The helper itself is
 * built around MainView, so resolving this factory also resolves the MainView chain. A null result
 * from the module throws NullPointerException.
 */
package ch.evvarix.nfcapp.di.wiring;

import ch.evvarix.nfcapp.ui.activities.DefaultActivityHelper;
import ch.evvarix.nfcapp.ui.activities.SettingsFlags;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BindActivityHelperFactory implements Factory<SettingsFlags> {
  private final AppModule module;

  private final Provider<DefaultActivityHelper> defaultActivityHelperProvider;

  public BindActivityHelperFactory(AppModule module,
      Provider<DefaultActivityHelper> defaultActivityHelperProvider) {
    this.module = module;
    this.defaultActivityHelperProvider = defaultActivityHelperProvider;
  }

  @Override
  public SettingsFlags get() {
    // The provider is queried again on each get. Sharing therefore depends on that provider's
    // scope.
    return Preconditions.checkNotNull(module.bindActivityHelper(defaultActivityHelperProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static path for callers that already have the helper. It applies the same null check.
   */
  public static SettingsFlags bindActivityHelper(AppModule instance,
      DefaultActivityHelper defaultActivityHelper) {
    return Preconditions.checkNotNull(instance.bindActivityHelper(defaultActivityHelper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
