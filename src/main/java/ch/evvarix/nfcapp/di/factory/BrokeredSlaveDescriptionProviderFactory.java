/*
 * Supplies a BrokeredSlaveDescriptionFactory from
 * AppModule.provideBrokeredSlaveDescriptionFactory, which takes no arguments, and refuses a null
 * result.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.profile.BrokeredSlaveDescriptionFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BrokeredSlaveDescriptionProviderFactory implements Factory<BrokeredSlaveDescriptionFactory> {
  private final AppModule module;

  public BrokeredSlaveDescriptionProviderFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public BrokeredSlaveDescriptionFactory get() {
    // Every call goes back to the module, since this factory keeps no instance of its own.
    return proxyProvideBrokeredSlaveDescription(module);
  }

  public static BrokeredSlaveDescriptionProviderFactory create(AppModule module) {
    return new BrokeredSlaveDescriptionProviderFactory(module);
  }

  public static BrokeredSlaveDescriptionFactory proxyProvideBrokeredSlaveDescription(
      AppModule instance) {
    // A null from the module makes checkNotNull throw a NullPointerException with the message
    // below instead of returning.
    return Preconditions.checkNotNull(
        instance.provideBrokeredSlaveDescriptionFactory(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
