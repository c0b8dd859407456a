/*
 * Supplies a LayoutInflater by passing a Context from its provider to
 * AppModule.provideLayoutInflater, with null rejected.
 */
package ch.evvarix.nfcapp.di.factory;

import android.content.Context;
import android.view.LayoutInflater;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LayoutInflaterFactory implements Factory<LayoutInflater> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public LayoutInflaterFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public LayoutInflater get() {
    // A new Context fetch and a new module call happen on every get().
    return proxyProvideLayoutInflater(module, contextProvider.get());
  }

  /**
   * Lets code that already holds a Context build the inflater without a provider; the same null
   * check applies.
   */
  public static LayoutInflater proxyProvideLayoutInflater(AppModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.provideLayoutInflater(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
