/*
 * Supplies a ConnectivityManager that AppModule.provideConnectivityManager builds from a Context.
 * get resolves the Context from its Provider on each call and delegates to the static
 * provideConnectivityManager, which rejects a null result.
 */
package ch.evvarix.nfcapp.di.factory;

import android.content.Context;
import android.net.ConnectivityManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConnectivityManagerFactory implements Factory<ConnectivityManager> {
    private final AppModule module;

    private final Provider<Context> contextProvider;

    public ConnectivityManagerFactory(AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static ConnectivityManagerFactory create(AppModule module,
            Provider<Context> contextProvider) {
        return new ConnectivityManagerFactory(module, contextProvider);
    }

    /**
     * Usable without a factory instance when the Context is already at hand. A null return from
     * the module throws NullPointerException with the given message, while a null Context is
     * passed on unchecked.
     */
    public static ConnectivityManager provideConnectivityManager(AppModule module,
            Context context) {
        return Preconditions.checkNotNull(module.provideConnectivityManager(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public ConnectivityManager get() {
        return provideConnectivityManager(module, contextProvider.get());
    }
}
