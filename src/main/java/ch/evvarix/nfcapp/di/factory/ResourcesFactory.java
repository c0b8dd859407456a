/*
 * Derives Resources from a Context through AppModule.provideResources. get resolves the Context
 * from its Provider on every call and delegates to the static provideResources.
 */
package ch.evvarix.nfcapp.di.factory;

import android.content.Context;
import android.content.res.Resources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ResourcesFactory implements Factory<Resources> {
    private final AppModule module;

    private final Provider<Context> contextProvider;

    public ResourcesFactory(AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static ResourcesFactory create(AppModule module, Provider<Context> contextProvider) {
        return new ResourcesFactory(module, contextProvider);
    }

    /**
     * Only the returned Resources is checked. A null from the module throws NullPointerException
     * with the given message, while a null Context is passed through unchecked.
     */
    public static Resources provideResources(AppModule module, Context context) {
        return Preconditions.checkNotNull(module.provideResources(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Resources get() {
        return provideResources(module, contextProvider.get());
    }
}
