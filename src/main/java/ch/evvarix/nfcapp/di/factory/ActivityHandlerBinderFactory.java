/*
 * Supplies ActivityHandlerBinder instances through Dagger by taking a ConnectionHandlerProvider
 * from the injected provider and passing it to AppModule.provideDevcomSession. The static helper
 * checks that the module's result is not null. A null therefore fails at injection time with the
 * given message instead of surfacing later in a consumer.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.devcom.impl.nfc.ActivityHandlerBinder;
import ch.evvarix.nfcapp.devcom.impl.nfc.ConnectionHandlerProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ActivityHandlerBinderFactory implements Factory<ActivityHandlerBinder> {
  private final AppModule module;

  private final Provider<ConnectionHandlerProvider> sessionProvider;

  public ActivityHandlerBinderFactory(AppModule module,
      Provider<ConnectionHandlerProvider> sessionProvider) {
    this.module = module;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public ActivityHandlerBinder get() {
    // The session provider is asked for a value on every get(), so whether binders share one
    // ConnectionHandlerProvider depends entirely on how that provider is scoped.
    return provideDevcomSession(module, sessionProvider.get());
  }

  public static ActivityHandlerBinderFactory create(AppModule module,
      Provider<ConnectionHandlerProvider> sessionProvider) {
    return new ActivityHandlerBinderFactory(module, sessionProvider);
  }

  public static ActivityHandlerBinder provideDevcomSession(AppModule instance,
      ConnectionHandlerProvider sessionProvider) {
    return Preconditions.checkNotNull(instance.provideDevcomSession(sessionProvider), "Cannot return null from a non-@Nullable @Provides method");
  }
}
