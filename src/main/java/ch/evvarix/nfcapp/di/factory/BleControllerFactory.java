/*
 * Supplies the BLE central controller via AppModule.provideBleController, which delegates to the
 * library's getInstance. It needs no other dependencies, and the static helper throws
 * NullPointerException if that call returns null.
 */
package ch.evvarix.nfcapp.di.factory;

import at.cisc.gatewaycommunicationlibrary.acl.BLECentralController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BleControllerFactory implements Factory<BLECentralController> {
  private final AppModule module;

  public BleControllerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public BLECentralController get() {
    return provideBleController(module);
  }

  public static BleControllerFactory create(AppModule module) {
    return new BleControllerFactory(module);
  }

  public static BLECentralController provideBleController(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideBleController(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
