/*
 * Dagger factory for DeviceDataSampleBuilder: it stores a provider of GlobalHealthProvider, and
 * each get call resolves that provider and builds a new builder via newInstance, which can also be
 * called directly with a ready health provider.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.ui.activities.GlobalHealthProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceDataSampleBuilderFactory implements Factory<DeviceDataSampleBuilder> {
    private final Provider<GlobalHealthProvider> healthStatusProviderProvider;

    public DeviceDataSampleBuilderFactory(Provider<GlobalHealthProvider> healthStatusProviderProvider) {
        this.healthStatusProviderProvider = healthStatusProviderProvider;
    }

    public static DeviceDataSampleBuilderFactory create(Provider<GlobalHealthProvider> healthStatusProviderProvider) {
        return new DeviceDataSampleBuilderFactory(healthStatusProviderProvider);
    }

    public static DeviceDataSampleBuilder newInstance(GlobalHealthProvider healthStatusProvider) {
        return new DeviceDataSampleBuilder(healthStatusProvider);
    }

    @Override
    public DeviceDataSampleBuilder get() {
        // A new builder, with its own value converter, is created per call.
        return newInstance(this.healthStatusProviderProvider.get());
    }
}
