package ch.evvarix.nfcapp.c.p.module;

import ch.evvarix.nfcapp.devcom.impl.IntentTunnelResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies IntentTunnelResolver as a new IntentTagResolver on every get(); a null from
 * provideStatus throws NullPointerException.
 */
public final class StatusFactory implements Factory<IntentTunnelResolver> {
  private final DeviceModule module;

  public StatusFactory(DeviceModule module) {
    this.module = module;
  }

  public static StatusFactory create(DeviceModule module) {
    return new StatusFactory(module);
  }

  public static IntentTunnelResolver newInstance(DeviceModule instance) {
    return Preconditions.checkNotNull(instance.provideStatus(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public IntentTunnelResolver get() {
    return newInstance(this.module);
  }
}
