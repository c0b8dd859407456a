/*
 * Dagger factory for VavCompatibilityNotice. create stores providers for the context, resources
 * and preferences. get asks each provider for a value on every call and hands them to newInstance,
 * so every call produces a new notice. newInstance can also be called directly with ready objects.
 */
package ch.evvarix.nfcapp.e;

import android.content.Context;
import android.content.res.Resources;

import ch.evvarix.nfcapp.application.ApplicationPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VavCompatibilityNoticeFactory implements Factory<VavCompatibilityNotice> {
    private final Provider<Context> contextProvider;
    private final Provider<Resources> resourcesProvider;
    private final Provider<ApplicationPreferences> preferencesProvider;

    public VavCompatibilityNoticeFactory(Provider<Context> contextProvider, Provider<Resources> resourcesProvider, Provider<ApplicationPreferences> preferencesProvider) {
        this.contextProvider = contextProvider;
        this.resourcesProvider = resourcesProvider;
        this.preferencesProvider = preferencesProvider;
    }

    public static VavCompatibilityNoticeFactory create(Provider<Context> contextProvider, Provider<Resources> resourcesProvider, Provider<ApplicationPreferences> preferencesProvider) {
        return new VavCompatibilityNoticeFactory(contextProvider, resourcesProvider, preferencesProvider);
    }

    public static VavCompatibilityNotice newInstance(Context context, Resources resources, ApplicationPreferences preferences) {
        return new VavCompatibilityNotice(context, resources, preferences);
    }

    @Override
    public VavCompatibilityNotice get() {
        // Providers are queried in constructor-argument order: context, resources, then
        // preferences.
        return newInstance(this.contextProvider.get(), this.resourcesProvider.get(), this.preferencesProvider.get());
    }

}
