/*
 * Injection factory for DeviceProfileFactory. On each call, get pulls a DataProfileAccessHelper
 * from the held provider and builds a new DeviceProfileFactory around it. create and newInstance
 * offer the same construction statically, the latter without a provider.
 */
package ch.evvarix.nfcapp.profile;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceProfileFactoryProvider implements Factory<DeviceProfileFactory> {
    private final Provider<DataProfileAccessHelper> dataProfileAccessHelperProvider;

    public DeviceProfileFactoryProvider(Provider<DataProfileAccessHelper> dataProfileAccessHelperProvider) {
        this.dataProfileAccessHelperProvider = dataProfileAccessHelperProvider;
    }

    @Override
    public DeviceProfileFactory get() {
        // Whether helpers are shared between calls is up to the supplied provider.
        return newInstance(this.dataProfileAccessHelperProvider.get());
    }

    public static DeviceProfileFactoryProvider create(Provider<DataProfileAccessHelper> dataProfileAccessHelperProvider) {
        return new DeviceProfileFactoryProvider(dataProfileAccessHelperProvider);
    }

    public static DeviceProfileFactory newInstance(DataProfileAccessHelper dataProfileAccessHelper) {
        return new DeviceProfileFactory(dataProfileAccessHelper);
    }
}
