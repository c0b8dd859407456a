/*
 * Supplies a ConfigurationValueSource. get() fetches a LicenseLookup, ApplicationPreferences and a
 * CloudConnectorFactory, in that order, and passes them to AppModule.provideProfileLoader. A null
 * result makes the static helper throw a NullPointerException. RepositoryFactory in this package
 * produces the LicenseLookup type taken here.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.e.LicenseLookup;
import ch.evvarix.nfcapp.profile.javascript.ConfigurationValueSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProfileFactory implements Factory<ConfigurationValueSource> {
  private final AppModule module;

  /**
   * Supplies the LicenseLookup passed first to the module.
   */
  private final Provider<LicenseLookup> repositoryProvider;

  /**
   * Supplies the ApplicationPreferences passed second to the module.
   */
  private final Provider<ApplicationPreferences> preferencesProvider;

  /**
   * Supplies the CloudConnectorFactory passed third; CloudUploaderFactory draws on the same type.
   */
  private final Provider<CloudConnectorFactory> cloudConnectorFactoryProvider;

  public ProfileFactory(
      AppModule module,
      Provider<LicenseLookup> repositoryProvider,
      Provider<ApplicationPreferences> preferencesProvider,
      Provider<CloudConnectorFactory> cloudConnectorFactoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
    this.preferencesProvider = preferencesProvider;
    this.cloudConnectorFactoryProvider = cloudConnectorFactoryProvider;
  }

  @Override
  public ConfigurationValueSource get() {
    // Arguments are evaluated left to right, so an exception from an earlier provider leaves the
    // later ones unasked and the module uncalled.
    return proxyProvideProfile(
        module,
        repositoryProvider.get(),
        preferencesProvider.get(),
        cloudConnectorFactoryProvider.get());
  }

  public static ProfileFactory create(
      AppModule module,
      Provider<LicenseLookup> repositoryProvider,
      Provider<ApplicationPreferences> preferencesProvider,
      Provider<CloudConnectorFactory> cloudConnectorFactoryProvider) {
    return new ProfileFactory(
        module, repositoryProvider, preferencesProvider, cloudConnectorFactoryProvider);
  }

  public static ConfigurationValueSource proxyProvideProfile(
      AppModule instance,
      LicenseLookup repository,
      ApplicationPreferences preferences,
      CloudConnectorFactory cloudConnectorFactory) {
    // Throws a NullPointerException with the message below instead of returning null.
    return Preconditions.checkNotNull(
        instance.provideProfileLoader(repository, preferences, cloudConnectorFactory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
