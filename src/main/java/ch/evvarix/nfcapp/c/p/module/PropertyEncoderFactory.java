/*
 * Supplies PropertyEncoder for Dagger by calling DeviceModule.providePropertyEncoder on each
 * get(). A null result is rejected by Preconditions.checkNotNull.
 */
package ch.evvarix.nfcapp.c.p.module;

import ch.evvarix.nfcapp.devcom.impl.PropertyEncoder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PropertyEncoderFactory implements Factory<PropertyEncoder> {
  private final DeviceModule module;

  public PropertyEncoderFactory(DeviceModule module) {
    this.module = module;
  }

  public static PropertyEncoderFactory create(DeviceModule module) {
    return new PropertyEncoderFactory(module);
  }

  public static PropertyEncoder newInstance(DeviceModule instance) {
    return Preconditions.checkNotNull(instance.providePropertyEncoder(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public PropertyEncoder get() {
    return newInstance(this.module);
  }
}
