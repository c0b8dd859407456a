/*
 * Supplies a ClipboardManager by reading a Context from its provider and passing it to
 * AppModule.provideClipboardManager, rejecting null.
 */
package ch.evvarix.nfcapp.di.factory;

import android.content.ClipboardManager;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ClipboardManagerFactory implements Factory<ClipboardManager> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public ClipboardManagerFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ClipboardManager get() {
    // The Context is fetched anew on each call, before the module is asked.
    return proxyProvideClipboardManager(module, contextProvider.get());
  }

  /**
   * Static entry for callers that already hold a Context; it skips the provider and applies the
   * same null check.
   */
  public static ClipboardManager proxyProvideClipboardManager(AppModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.provideClipboardManager(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
