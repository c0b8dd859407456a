/*
 * Dagger factory that gets its resolver from DeviceModule. get() delegates to the static
 * newInstance, which can also be called without a factory instance. Whether each result is a new
 * object depends on provideIntentTunnelResolver.
 */
package ch.evvarix.nfcapp.c.p.module;

import ch.evvarix.nfcapp.devcom.impl.IntentTunnelResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies IntentTunnelResolver as a new IntentTagResolver on every get(); a null from
 * provideIntentTunnelResolver throws NullPointerException.
 */
public final class IntentTunnelResolverFactory implements Factory<IntentTunnelResolver> {
  private final DeviceModule module;

  public IntentTunnelResolverFactory(DeviceModule module) {
    this.module = module;
  }

  public static IntentTunnelResolverFactory create(DeviceModule module) {
    return new IntentTunnelResolverFactory(module);
  }

  public static IntentTunnelResolver newInstance(DeviceModule instance) {
    // Preconditions.checkNotNull returns the value unchanged when it is not null.
    return Preconditions.checkNotNull(instance.provideIntentTunnelResolver(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public IntentTunnelResolver get() {
    return newInstance(this.module);
  }
}
