/*
 * Dagger factory that resolves the context provider on each get call and builds a new
 * ResourceStringResolver, which keeps only the application context.
 */
package ch.ergon.android.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ResourceStringResolverFactory implements Factory<ResourceStringResolver> {
    private final Provider<Context> contextProvider;

    public ResourceStringResolverFactory(final Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static ResourceStringResolverFactory create(final Provider<Context> contextProvider) {
        return new ResourceStringResolverFactory(contextProvider);
    }

    /**
     * Direct construction path shared by get.
     */
    public static ResourceStringResolver newInstance(final Context context) {
        return new ResourceStringResolver(context);
    }

    @Override
    public ResourceStringResolver get() {
        return newInstance(this.contextProvider.get());
    }
}
