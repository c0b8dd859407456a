/*
 * Supplies SafTools built from the Context provider. Each get builds a new instance and caches
 * nothing. provideSafTools builds one from a Context without any provider.
 */
package ch.ergon.android.util.saf;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class SafToolsFactory implements Factory<SafTools> {
  private final Provider<Context> contextProvider;

  public SafToolsFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SafTools get() {
    return provideSafTools(contextProvider.get());
  }

  public static SafToolsFactory create(Provider<Context> contextProvider) {
    return new SafToolsFactory(contextProvider);
  }

  public static SafTools provideSafTools(Context context) {
    return new SafTools(context);
  }
}
