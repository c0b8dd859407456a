/*
 * Supplies the Vibrator that AppModule.provideVibrator obtains from a Context. get resolves the
 * Context from its Provider on every call and delegates to the static provideVibrator.
 */
package ch.evvarix.nfcapp.di.factory;

import android.content.Context;
import android.os.Vibrator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VibratorFactory implements Factory<Vibrator> {
    private final AppModule module;

    private final Provider<Context> contextProvider;

    public VibratorFactory(AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static VibratorFactory create(AppModule module, Provider<Context> contextProvider) {
        return new VibratorFactory(module, contextProvider);
    }

    /**
     * Checks only the return value. A null Vibrator from the module throws NullPointerException,
     * so callers of get never receive null.
     */
    public static Vibrator provideVibrator(AppModule module, Context context) {
        return Preconditions.checkNotNull(module.provideVibrator(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Vibrator get() {
        return provideVibrator(module, contextProvider.get());
    }
}
