/*
 * Builds BleRequirementsChecker objects for dependency injection from three javax.inject
 * providers. get reads each provider once per call and constructs a new checker, so every call
 * returns a fresh instance built from whatever context, location manager and adapter the providers
 * supply at that moment. create wraps the providers, and newInstance builds a checker straight
 * from ready values.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BleRequirementsCheckerFactory implements Factory<BleRequirementsChecker> {
    private final Provider<Context> contextProvider;
    private final Provider<LocationManager> locationManagerProvider;
    private final Provider<BluetoothAdapter> bluetoothAdapterProvider;

    public BleRequirementsCheckerFactory(
                    Provider<Context> contextProvider,
                    Provider<LocationManager> locationManagerProvider,
                    Provider<BluetoothAdapter> bluetoothAdapterProvider) {
            this.contextProvider = contextProvider;
            this.locationManagerProvider = locationManagerProvider;
            this.bluetoothAdapterProvider = bluetoothAdapterProvider;
    }

    @Override
    public BleRequirementsChecker get() {
        // The providers are read in constructor-argument order: context, then location manager,
        // then Bluetooth adapter.
        return
                newInstance(
                        contextProvider.get(),
                        locationManagerProvider.get(),
                        bluetoothAdapterProvider.get());
    }

    public static BleRequirementsCheckerFactory create(
            Provider<Context> contextProvider,
            Provider<LocationManager> locationManagerProvider,
            Provider<BluetoothAdapter> bluetoothAdapterProvider) {
        return new BleRequirementsCheckerFactory(
                contextProvider, locationManagerProvider, bluetoothAdapterProvider);
    }

    public static BleRequirementsChecker newInstance(
            Context context, LocationManager locationManager, BluetoothAdapter bluetoothAdapter) {
        return new BleRequirementsChecker(context, locationManager, bluetoothAdapter);
    }
}
