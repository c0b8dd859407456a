/*
 * Dagger factory that creates a new AppVersionProvider on every get call, resolving its
 * ApplicationPreferences from the injected provider at that moment.
 */
package ch.evvarix.nfcapp.application;

public final class AppVersionProviderFactory implements dagger.internal.Factory<AppVersionProvider> {
    private final javax.inject.Provider<ApplicationPreferences> provider;

    public AppVersionProviderFactory(javax.inject.Provider<ApplicationPreferences> preferencesProvider) {
        this.provider = preferencesProvider;
    }

    @Override
    public AppVersionProvider get() {
        return newInstance(this.provider.get());
    }

    public static AppVersionProviderFactory create(javax.inject.Provider<ApplicationPreferences> preferencesProvider) {
        return new AppVersionProviderFactory(preferencesProvider);
    }

    /**
     * Builds the provider straight from preferences already in hand, without going through a
     * javax.inject.Provider.
     */
    public static AppVersionProvider newInstance(ApplicationPreferences applicationPreferences) {
        return new AppVersionProvider(applicationPreferences);
    }
}
