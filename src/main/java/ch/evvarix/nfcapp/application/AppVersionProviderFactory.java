package ch.evvarix.nfcapp.application;

/**
 * Reads preferences from the provider on every get(), so each call builds a new
 * AppVersionProvider.
 */
public final class AppVersionProviderFactory implements dagger.c.c_2<AppVersionProvider> {
    private final e.b.a<ApplicationPreferences> provider;

    public AppVersionProviderFactory(e.b.a<ApplicationPreferences> preferencesProvider) {
        this.provider = preferencesProvider;
    }

    @Override
    public AppVersionProvider get() {
        return newInstance(this.provider.get());
    }

    public static AppVersionProviderFactory create(e.b.a<ApplicationPreferences> preferencesProvider) {
        return new AppVersionProviderFactory(preferencesProvider);
    }

    public static AppVersionProvider newInstance(ApplicationPreferences applicationPreferences) {
        return new AppVersionProvider(applicationPreferences);
    }
}
