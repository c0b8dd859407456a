/*
 * Turns the Application into the Context binding through AppModule.provideContext. get pulls the
 * Application from its Provider and passes it on through the static provideContext, which throws
 * NullPointerException if the module returns null.
 */
package ch.evvarix.nfcapp.di.factory;

import android.app.Application;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextFactory implements Factory<Context> {
    private final AppModule module;

    private final Provider<Application> applicationProvider;

    public ContextFactory(AppModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static ContextFactory create(AppModule module, Provider<Application> applicationProvider) {
        return new ContextFactory(module, applicationProvider);
    }

    public static Context provideContext(AppModule module, Application application) {
        return Preconditions.checkNotNull(module.provideContext(application), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Context get() {
        // The Provider is asked for the Application on every call, because this class holds no
        // cached Context.
        return provideContext(module, applicationProvider.get());
    }
}
