/*
 * Supplies DisplayParameterTranslator on request: get takes a UnitDisplayConverter from the
 * converter provider and passes it, with the held module, to the static method, which hands it to
 * the module and turns a null result into a NullPointerException.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.profile.DisplayParameterTranslator;
import ch.evvarix.nfcapp.profile.UnitDisplayConverter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides DisplayParameterTranslator by handing a UnitDisplayConverter to
 * AppModule.provideDisplayParameterTranslator.
 */
public final class DisplayParameterTranslatorFactory implements Factory<DisplayParameterTranslator> {
    private final AppModule module;

    /**
     * Queried only inside get, so no converter is obtained until a translator is actually
     * requested.
     */
    private final Provider<UnitDisplayConverter> converterProvider;

    public DisplayParameterTranslatorFactory(AppModule module,
            Provider<UnitDisplayConverter> converterProvider) {
        this.module = module;
        this.converterProvider = converterProvider;
    }

    public static DisplayParameterTranslatorFactory create(AppModule module,
            Provider<UnitDisplayConverter> converterProvider) {
        return new DisplayParameterTranslatorFactory(module, converterProvider);
    }

    /**
     * Usable without a factory instance; checkNotNull throws NullPointerException with this
     * message if the module returns null.
     */
    public static DisplayParameterTranslator provideProfileRepository(AppModule module,
            UnitDisplayConverter converter) {
        return Preconditions.checkNotNull(module.provideDisplayParameterTranslator(converter), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public DisplayParameterTranslator get() {
        // Each call asks the provider and the module again; this factory caches nothing.
        return provideProfileRepository(module, converterProvider.get());
    }
}
