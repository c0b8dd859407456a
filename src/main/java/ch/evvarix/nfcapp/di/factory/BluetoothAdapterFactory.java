/*
 * Supplies a BluetoothAdapter by calling AppModule.provideBluetoothAdapter with no other inputs.
 */
package ch.evvarix.nfcapp.di.factory;

import android.bluetooth.BluetoothAdapter;

import dagger.internal.Factory;

public final class BluetoothAdapterFactory implements Factory<BluetoothAdapter> {
  private final AppModule module;

  public BluetoothAdapterFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public BluetoothAdapter get() {
    return proxyProvideBluetoothAdapter(module);
  }

  public static BluetoothAdapterFactory create(AppModule module) {
    return new BluetoothAdapterFactory(module);
  }

  public static BluetoothAdapter proxyProvideBluetoothAdapter(AppModule instance) {
    // Returned with no null check, so a null from the module passes straight to the caller.
    return instance.provideBluetoothAdapter();
  }
}
