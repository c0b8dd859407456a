/*
 * Supplies a javax.validation ValidatorFactory from AppModule.provideValidatorFactory, which takes
 * no arguments. This class therefore holds only the module, and get delegates straight to the
 * static provideValidatorFactory.
 */
package ch.evvarix.nfcapp.di.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.validation.ValidatorFactory;

public final class ValidatorFactoryProvider implements Factory<ValidatorFactory> {
    private final AppModule module;

    public ValidatorFactoryProvider(AppModule module) {
        this.module = module;
    }

    public static ValidatorFactoryProvider create(AppModule module) {
        return new ValidatorFactoryProvider(module);
    }

    /**
     * A null from the module throws NullPointerException with the given message.
     */
    public static ValidatorFactory provideValidatorFactory(AppModule module) {
        return Preconditions.checkNotNull(module.provideValidatorFactory(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public ValidatorFactory get() {
        return provideValidatorFactory(module);
    }
}
