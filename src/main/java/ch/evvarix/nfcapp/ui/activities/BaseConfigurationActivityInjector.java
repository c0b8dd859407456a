package ch.evvarix.nfcapp.ui.activities;

/**
 * Sets BaseConfigurationActivity.modelProvider, which is package-private, for the component.
 */
public final class BaseConfigurationActivityInjector {

    public static void injectModelProvider(BaseConfigurationActivity instance, dagger.Lazy<ConfigurationUi> modelProvider) {
        instance.modelProvider = modelProvider;
    }
}
