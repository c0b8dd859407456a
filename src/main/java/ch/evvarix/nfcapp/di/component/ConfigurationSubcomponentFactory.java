/*
 * Builds the injector for a configuration activity. Each create call makes one ConfigurationModule
 * and one ConfigurationUi provider bound to the activity passed in. The returned injector first
 * calls a.injectNfcActivity, then sets the activity's own fields from providers on the main
 * component c and on a.
 */
package ch.evvarix.nfcapp.di.component;

import ch.evvarix.nfcapp.di2.ConfigurableMenuHelperFactory;
import ch.evvarix.nfcapp.di2.ConfigurationModule;
import ch.evvarix.nfcapp.di2.ConfigurationSubcomponent;
import ch.evvarix.nfcapp.di2.ConfigurationUiFactory;
import ch.evvarix.nfcapp.ui.activities.ConfigurationActivity;
import ch.evvarix.nfcapp.ui.activities.ConfigurationActivity_MembersInjector;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import javax.inject.Provider;

final class ConfigurationSubcomponentFactory implements ConfigurationSubcomponent.Builder {
    private final ActivityBindings a;
    private final DaggerMainComponent c;

    ConfigurationSubcomponentFactory(ActivityBindings a) {
        this.a = a;
        this.c = a.c;
    }

    @Override
    public ConfigurationSubcomponent create(ConfigurationActivity activity) {
        // One module per create call; the UI provider below and every menu helper made by the
        // returned injector share it.
        ConfigurationModule module = new ConfigurationModule();
        Provider<ConfigurationUi> configurationUiProvider = ConfigurationUiFactory.create(module, InstanceFactory.create(activity), c.uiConfigurationProvider, c.displayParameterTranslatorProvider, c.applicationPreferencesProvider, a.buttonActionResolverProvider, c.coroutineContextProvider, a.touchDelegateRegistryProvider);
        return instance -> {
            a.injectNfcActivity(instance);
            ConfigurationActivity_MembersInjector.injectPreferences(instance, c.applicationPreferencesProvider.get());
            ConfigurationActivity_MembersInjector.injectConfigurableMenuHelper(instance, new ConfigurableMenuHelperFactory(module, c.deviceProfileLoaderProvider).get());
            ConfigurationActivity_MembersInjector.injectInputMethodManager(instance, c.inputMethodManagerProvider.get());
            ConfigurationActivity_MembersInjector.injectConfigurationExporter(instance, a.configurationExporterProvider.get());
            // DoubleCheck.lazy defers building the ConfigurationUi until the activity first asks
            // for it, then returns that one object. Each injection gets its own Lazy, and the UI
            // stays bound to the activity given to create rather than to instance.
            ConfigurationActivity_MembersInjector.injectModelProvider(instance, DoubleCheck.lazy(configurationUiProvider));
        };
    }
}
