/*
 * Injection factory producing a new UnitDisplayConverter on each get, built around a UnitConverter
 * taken from the held provider.
 */
package ch.evvarix.nfcapp.profile;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UnitFormatterFactory implements Factory<UnitDisplayConverter> {
    private final Provider<UnitConverter> unitConverterProvider;

    public UnitFormatterFactory(Provider<UnitConverter> unitConverterProvider) {
        this.unitConverterProvider = unitConverterProvider;
    }

    @Override
    public UnitDisplayConverter get() {
        return newInstance(this.unitConverterProvider.get());
    }

    public static UnitFormatterFactory create(Provider<UnitConverter> unitConverterProvider) {
        return new UnitFormatterFactory(unitConverterProvider);
    }

    /**
     * Builds the converter directly from a given UnitConverter, without a provider.
     */
    public static UnitDisplayConverter newInstance(UnitConverter unitConverter) {
        return new UnitDisplayConverter(unitConverter);
    }
}
