/*
 * Supplies a LocationManager by passing a Context from its provider to
 * AppModule.provideLocationManager, rejecting a null result.
 */
package ch.evvarix.nfcapp.di.factory;

import android.content.Context;
import android.location.LocationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LocationManagerFactory implements Factory<LocationManager> {
  private final AppModule module;

  /**
   * Source of the Context, read once per get().
   */
  private final Provider<Context> contextProvider;

  public LocationManagerFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public LocationManager get() {
    return proxyProvideLocationManager(module, contextProvider.get());
  }

  /**
   * Wraps the given module and Context provider; the Context is not read until get() runs.
   */
  public static LocationManagerFactory create(AppModule module, Provider<Context> contextProvider) {
    return new LocationManagerFactory(module, contextProvider);
  }

  public static LocationManager proxyProvideLocationManager(AppModule instance, Context context) {
    // checkNotNull throws a NullPointerException with the message below when the module returns
    // null.
    return Preconditions.checkNotNull(
        instance.provideLocationManager(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
