/*
 * Injection factory for ProfileLoader: on each call, get takes a DeviceProfileFactory from the
 * held provider and constructs a new loader.
 */
package ch.evvarix.nfcapp.profile;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileLoaderFactory implements Factory<ProfileLoader> {
    private final Provider<DeviceProfileFactory> parserProvider;

    public ProfileLoaderFactory(Provider<DeviceProfileFactory> parserProvider) {
        this.parserProvider = parserProvider;
    }

    @Override
    public ProfileLoader get() {
        return newInstance(this.parserProvider.get());
    }

    public static ProfileLoaderFactory create(Provider<DeviceProfileFactory> parserProvider) {
        return new ProfileLoaderFactory(parserProvider);
    }

    /**
     * Being in the same package, this can reach the loader's package-private constructor.
     */
    public static ProfileLoader newInstance(DeviceProfileFactory parser) {
        return new ProfileLoader(parser);
    }
}
