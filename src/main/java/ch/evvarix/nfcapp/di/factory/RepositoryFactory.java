/*
 * Supplies a LicenseLookup by passing a DefaultLicenseLookup from its provider to
 * AppModule.provideEventSink, rejecting null. ProfileFactory takes this type as its first input.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.e.DefaultLicenseLookup;
import ch.evvarix.nfcapp.e.LicenseLookup;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoryFactory implements Factory<LicenseLookup> {
  private final AppModule module;

  /**
   * Source of the DefaultLicenseLookup handed to the module on each get().
   */
  private final Provider<DefaultLicenseLookup> sourceProvider;

  public RepositoryFactory(AppModule module, Provider<DefaultLicenseLookup> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public LicenseLookup get() {
    // No result is kept, so each call fetches the source and asks the module again.
    return proxyProvideRepository(module, sourceProvider.get());
  }

  public static RepositoryFactory create(
      AppModule module, Provider<DefaultLicenseLookup> sourceProvider) {
    return new RepositoryFactory(module, sourceProvider);
  }

  public static LicenseLookup proxyProvideRepository(
      AppModule instance, DefaultLicenseLookup source) {
    // Throws a NullPointerException with the message below on a null result.
    return Preconditions.checkNotNull(
        instance.provideEventSink(source),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
