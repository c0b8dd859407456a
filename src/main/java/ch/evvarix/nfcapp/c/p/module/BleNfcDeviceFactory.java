/*
 * Supplies BleNfcDevice for Dagger by calling DeviceModule.provideBleNfcDevice. Each get() calls
 * the module again, and a null result is turned into a NullPointerException by
 * Preconditions.checkNotNull.
 */
package ch.evvarix.nfcapp.c.p.module;

import ch.evvarix.nfcapp.devcom.impl.converter.BleNfcDevice;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BleNfcDeviceFactory implements Factory<BleNfcDevice> {
  private final DeviceModule module;

  public BleNfcDeviceFactory(DeviceModule module) {
    this.module = module;
  }

  public static BleNfcDeviceFactory create(DeviceModule module) {
    return new BleNfcDeviceFactory(module);
  }

  public static BleNfcDevice newInstance(DeviceModule instance) {
    return Preconditions.checkNotNull(instance.provideBleNfcDevice(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public BleNfcDevice get() {
    return newInstance(this.module);
  }
}
