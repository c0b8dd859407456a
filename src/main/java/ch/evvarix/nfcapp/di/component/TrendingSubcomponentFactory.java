/*
 * Builds the member injector for TrendingActivity. create wraps the activity and, with one
 * TrendingModule, prepares the firmware controller and configuration UI providers. The returned
 * lambda uses the base configuration injection directly instead of the DeviceConfigActivity
 * helper. It then sets preferences, analytics, the profile repository and a settings presenter
 * built on each call.
 */
package ch.evvarix.nfcapp.di.component;

import ch.evvarix.nfcapp.di2.TrendingFirmwareUpdateControllerFactory;
import ch.evvarix.nfcapp.di2.TrendingModule;
import ch.evvarix.nfcapp.di2.TrendingModuleProvideConfigurationUiFactory;
import ch.evvarix.nfcapp.di2.TrendingPresenterFactory;
import ch.evvarix.nfcapp.di2.TrendingSubcomponent;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;
import ch.evvarix.nfcapp.ui.activities.trending.TrendingActivity;
import ch.evvarix.nfcapp.ui.activities.trending.TrendingActivityMembersInjector;
import dagger.internal.InstanceFactory;
import javax.inject.Provider;

final class TrendingSubcomponentFactory implements TrendingSubcomponent.Builder {
    private final ActivityBindings a;
    private final DaggerMainComponent c;

    TrendingSubcomponentFactory(ActivityBindings a) {
        this.a = a;
        this.c = a.c;
    }

    @Override
    public TrendingSubcomponent create(TrendingActivity activity) {
        // This module is shared by the two providers below and by the presenter built in the
        // lambda.
        TrendingModule module = new TrendingModule();
        Provider<TrendingActivity> activityProvider = InstanceFactory.create(activity);
        Provider<FirmwareUpdateController> firmwareUpdateControllerProvider = new TrendingFirmwareUpdateControllerFactory(module, activityProvider, c.bluetoothConverterConnectionProvider, c.backgroundExecutorProvider);
        Provider<ConfigurationUi> configurationUiProvider = TrendingModuleProvideConfigurationUiFactory.create(module, activityProvider, c.uiConfigurationProvider, c.displayParameterTranslatorProvider, c.applicationPreferencesProvider, a.buttonActionResolverProvider, c.coroutineContextProvider, a.touchDelegateRegistryProvider);
        return instance -> {
            // Only the base configuration members are set here. The profile factory, preferences
            // and cloud request factory that the DeviceConfigActivity helper would add are not
            // injected.
            a.injectBaseConfigurationActivity(instance, firmwareUpdateControllerProvider.get(), configurationUiProvider);
            TrendingActivityMembersInjector.injectPreferences(instance, c.applicationPreferencesProvider.get());
            TrendingActivityMembersInjector.injectAnalytics(instance, c.assistantEventLogEventHandlerProvider.get());
            TrendingActivityMembersInjector.injectProfileRepository(instance, c.deviceProfileLoaderProvider.get());
            // The presenter is built on each injection from the module and the current cyclic
            // updater, value converter and configuration factory; the activity is not passed to
            // it.
            TrendingActivityMembersInjector.injectSettings(instance, TrendingPresenterFactory.proxyProvideTrendingPresenter(module, a.cyclicConfigurationUpdaterProvider.get(), c.displayValueConverterProvider.get(), c.configurationFactoryProvider.get()));
        };
    }
}
