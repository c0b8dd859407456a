/*
 * Dagger Factory that supplies CompatibilityNotice. It passes the VavCompatibilityNotice from its
 * provider through AppModule.bindEventListener, which returns it unchanged. The create method
 * builds the factory from a module and a provider. The static bindEventListener method does the
 * binding directly. Both binding paths throw NullPointerException when the module returns null.
 */
package ch.evvarix.nfcapp.di.wiring;

import ch.evvarix.nfcapp.e.CompatibilityNotice;
import ch.evvarix.nfcapp.e.VavCompatibilityNotice;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BindEventListenerFactory implements Factory<CompatibilityNotice> {
  private final AppModule module;

  private final Provider<VavCompatibilityNotice> sourceProvider;

  public BindEventListenerFactory(AppModule module,
      Provider<VavCompatibilityNotice> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public CompatibilityNotice get() {
    // Resolves sourceProvider on every call, so the notice instance is shared only as far as that
    // provider shares it.
    return Preconditions.checkNotNull(module.bindEventListener(sourceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Equivalent to calling the constructor. It exists so callers can obtain the factory through a
   * static method.
   */
  public static BindEventListenerFactory create(AppModule module,
      Provider<VavCompatibilityNotice> sourceProvider) {
    return new BindEventListenerFactory(module, sourceProvider);
  }

  public static CompatibilityNotice bindEventListener(AppModule instance,
      VavCompatibilityNotice compatibilityNotice) {
    return Preconditions.checkNotNull(instance.bindEventListener(compatibilityNotice), "Cannot return null from a non-@Nullable @Provides method");
  }
}
