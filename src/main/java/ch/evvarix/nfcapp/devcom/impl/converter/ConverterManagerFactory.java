/*
 * Dagger factory for BluetoothConverterConnection. It holds five providers and, on each get(),
 * asks each one for an instance and passes the results to newInstance. create builds the factory
 * from the same providers, and newInstance builds a connection directly from ready-made objects.
 * Nothing is cached, so whether instances are shared depends on how the providers are scoped.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

import at.cisc.gatewaycommunicationlibrary.acl.BLECentralController;

import ch.evvarix.nfcapp.devcom.impl.DeviceComImpl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConverterManagerFactory implements Factory<BluetoothConverterConnection> {
   /**
    * Supplies the DeviceComImpl that becomes the connection's first constructor argument.
    */
   private final Provider<DeviceComImpl> settingsProvider;
   private final Provider<BLECentralController> centralControllerProvider;
   private final Provider<BluetoothAdapter> adapterProvider;
   private final Provider<ConverterFirmwareUpdater> firmwareUpdaterProvider;
   /**
    * Supplies the Handler passed as the last constructor argument.
    */
   private final Provider<Handler> handlerProvider;


   public ConverterManagerFactory(Provider<DeviceComImpl> settingsProvider, Provider<BLECentralController> centralControllerProvider, Provider<BluetoothAdapter> adapterProvider, Provider<ConverterFirmwareUpdater> firmwareUpdaterProvider, Provider<Handler> handlerProvider) {
      this.settingsProvider = settingsProvider;
      this.centralControllerProvider = centralControllerProvider;
      this.adapterProvider = adapterProvider;
      this.firmwareUpdaterProvider = firmwareUpdaterProvider;
      this.handlerProvider = handlerProvider;
   }

   @Override
   public BluetoothConverterConnection get() {
      // Providers are resolved in constructor order: device com, central controller, Bluetooth
      // adapter, firmware updater, handler.
      return newInstance(settingsProvider.get(), centralControllerProvider.get(), adapterProvider.get(), firmwareUpdaterProvider.get(), handlerProvider.get());
   }

   public static ConverterManagerFactory create(Provider<DeviceComImpl> settingsProvider, Provider<BLECentralController> centralControllerProvider, Provider<BluetoothAdapter> adapterProvider, Provider<ConverterFirmwareUpdater> firmwareUpdaterProvider, Provider<Handler> handlerProvider) {
      return new ConverterManagerFactory(settingsProvider, centralControllerProvider, adapterProvider, firmwareUpdaterProvider, handlerProvider);
   }

   /**
    * Creates an instance without Dagger.
    */
   public static BluetoothConverterConnection newInstance(DeviceComImpl deviceCom, BLECentralController centralController, BluetoothAdapter adapter, ConverterFirmwareUpdater firmwareUpdater, Handler handler) {
      // The argument order must match BluetoothConverterConnection's constructor exactly, since
      // several parameters are the same kind of object only by position.
      return new BluetoothConverterConnection(deviceCom, centralController, adapter, firmwareUpdater, handler);
   }
}
