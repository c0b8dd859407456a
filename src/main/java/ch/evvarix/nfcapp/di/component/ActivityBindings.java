/*
 * Builds the activity-level providers from the main component's providers and offers a chain of
 * member-injection methods that the activity subcomponent factories call. The constructor wires
 * each provider once. Some providers are built from others assigned earlier in the same
 * constructor, so the assignment order matters. Each inject method first runs the one for the next
 * base class: injectBaseConfigurationActivity runs injectNfcBaseActivity, which runs
 * injectNfcActivity, which runs injectBaseActionBarActivity. Base-class members are therefore
 * always set before subclass ones. Providers written as lambdas build a new object on every get().
 */
package ch.evvarix.nfcapp.di.component;

import ch.evvarix.nfcapp.cloud.CloudLogoutHelper;
import ch.evvarix.nfcapp.devcom.impl.NfcActivity;
import ch.evvarix.nfcapp.devcom.impl.NfcActivityInjector;
import ch.evvarix.nfcapp.di.factory.ConfigurationListenerFactory;
import ch.evvarix.nfcapp.di.factory.CyclicConfigurationUpdaterFactory;
import ch.evvarix.nfcapp.di.factory.ReadConfigurationTaskFactory;
import ch.evvarix.nfcapp.di.factory.UiActivityFactory;
import ch.evvarix.nfcapp.di.factory.VibrationTaskFactory;
import ch.evvarix.nfcapp.di.factory.WriteConfigurationTaskFactory;
import ch.evvarix.nfcapp.di.wiring.BindActionBarHandlerFactory;
import ch.evvarix.nfcapp.di.wiring.BindActivityHelperFactory;
import ch.evvarix.nfcapp.di.wiring.BindEventListenerFactory;
import ch.evvarix.nfcapp.di.wiring.ProvideActionBarHandlerFactory;
import ch.evvarix.nfcapp.di.wiring.ProvideActivityHelperFactory;
import ch.evvarix.nfcapp.di.wiring.ProvideCloudLoginViewFactory;
import ch.evvarix.nfcapp.e.CompatibilityNotice;
import ch.evvarix.nfcapp.e.VavCompatibilityNoticeFactory;
import ch.evvarix.nfcapp.model.config.ConfigurationListener;
import ch.evvarix.nfcapp.model.config.impl.DisplayValueUpdater;
import ch.evvarix.nfcapp.ui.activities.ActivityInjector;
import ch.evvarix.nfcapp.ui.activities.ActivityMembersInjector;
import ch.evvarix.nfcapp.ui.activities.BaseActionBarActivity;
import ch.evvarix.nfcapp.ui.activities.BaseActivityMembersInjector;
import ch.evvarix.nfcapp.ui.activities.BaseConfigurationActivity;
import ch.evvarix.nfcapp.ui.activities.ButtonActionResolver;
import ch.evvarix.nfcapp.ui.activities.ButtonActionResolverFactory;
import ch.evvarix.nfcapp.ui.activities.CalibrationPresenter;
import ch.evvarix.nfcapp.ui.activities.CloudStateUiHandler;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;
import ch.evvarix.nfcapp.ui.activities.MainMenuController;
import ch.evvarix.nfcapp.ui.activities.MainView;
import ch.evvarix.nfcapp.ui.activities.NfcBaseActivity;
import ch.evvarix.nfcapp.ui.activities.ResourceDependentFactory;
import ch.evvarix.nfcapp.ui.activities.ScanActivity;
import ch.evvarix.nfcapp.ui.activities.ScanActivityInjector;
import ch.evvarix.nfcapp.ui.activities.SettingsFlags;
import ch.evvarix.nfcapp.ui.activities.TouchDelegateRegistry;
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginView;
import ch.evvarix.nfcapp.ui.parts.ConfigurationExporter;
import ch.evvarix.nfcapp.update.CyclicConfigurationUpdater;
import ch.evvarix.nfcapp.update.ProfiledReadConfigurationTask;
import ch.evvarix.nfcapp.update.ProfiledReadConfigurationTask_Factory;
import ch.evvarix.nfcapp.update.ReadConfigurationTask;
import ch.evvarix.nfcapp.update.VibrationTask;
import ch.evvarix.nfcapp.update.WriteConfigurationTask;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

/**
 * The bindings only activities use, and the member injection the activity classes share, base
 * class first. DaggerMainComponent creates this when the first activity is injected.
 */
final class ActivityBindings {
    /**
     * The main component whose providers every binding here reads; the subcomponent factories take
     * it from this field instead of holding their own reference.
     */
    final DaggerMainComponent c;

    /**
     * The subcomponent factories read several of these directly, such as the button action
     * resolver, touch delegate registry, write task, configuration listener and calibration
     * presenter providers.
     */
    final Provider<ButtonActionResolver> buttonActionResolverProvider;
    final Provider<TouchDelegateRegistry> touchDelegateRegistryProvider;
    final Provider<CloudLogoutHelper> cloudLogoutHelperProvider;
    final Provider<MainView> mainViewProvider;
    final Provider<SettingsFlags> settingsFlagsProvider;
    final Provider<CloudLoginView> cloudLoginViewProvider;
    final Provider<CompatibilityNotice> compatibilityNoticeProvider;
    final Provider<CloudStateUiHandler> cloudStateUiHandlerProvider;
    final Provider<CyclicConfigurationUpdater> cyclicConfigurationUpdaterProvider;
    final Provider<ReadConfigurationTask> readConfigurationTaskProvider;
    final Provider<WriteConfigurationTask> writeConfigurationTaskProvider;
    final Provider<VibrationTask> vibrationTaskProvider;
    final Provider<ProfiledReadConfigurationTask> profiledReadConfigurationTaskProvider;
    final Provider<ConfigurationListener> configurationListenerProvider;
    final Provider<MainMenuController> mainMenuControllerProvider;
    final Provider<ConfigurationExporter> configurationExporterProvider;
    final Provider<CalibrationPresenter> calibrationPresenterProvider;

    ActivityBindings(DaggerMainComponent c) {
        this.c = c;
        // Built from the report service and device profile loader; the calibration and
        // configurable-workflow subcomponents pass it on to their ConfigurationUi factories.
        buttonActionResolverProvider = ButtonActionResolverFactory.create(c.reportServiceProvider, c.deviceProfileLoaderProvider);
        touchDelegateRegistryProvider = ResourceDependentFactory.create(c.resourcesProvider);
        // Each get() builds a new CloudLogoutHelper from fresh values of four main-component
        // providers; the action bar handler factory on the next line takes this provider, so it
        // has to be assigned first.
        cloudLogoutHelperProvider = () -> new CloudLogoutHelper(c.cloudRequestRepositoryProvider.get(), c.userRepositoryProvider.get(), c.cloudConnectorFactoryProvider.get(), c.applicationPreferencesProvider.get());
        mainViewProvider = new BindActionBarHandlerFactory(c.wiringModule, new ProvideActionBarHandlerFactory(c.wiringModule, c.cloudConnectorFactoryProvider, cloudLogoutHelperProvider));
        // Builds on mainViewProvider from the line above, so these three assignments keep their
        // order.
        settingsFlagsProvider = new BindActivityHelperFactory(c.wiringModule, new ProvideActivityHelperFactory(c.wiringModule, mainViewProvider));
        cloudLoginViewProvider = new ProvideCloudLoginViewFactory(c.wiringModule);
        compatibilityNoticeProvider = BindEventListenerFactory.create(c.wiringModule, VavCompatibilityNoticeFactory.create(c.contextProvider, c.resourcesProvider, c.applicationPreferencesProvider));
        // Each get() calls provideUiActivity with fresh values of five main-component providers;
        // injectNfcBaseActivity injects the result as the settings store, one new handler per
        // activity.
        cloudStateUiHandlerProvider = () -> UiActivityFactory.provideUiActivity(c.appModule, c.cloudConnectorFactoryProvider.get(), c.applicationPreferencesProvider.get(), c.coroutineContextProvider.get(), c.networkStateProvider.get());
        // Takes the handler and scheduled executor providers instead of the listening, UI and
        // background executors the task providers below share; calibrationPresenterProvider and
        // the configurable-workflow controller both read it.
        cyclicConfigurationUpdaterProvider = CyclicConfigurationUpdaterFactory.create(c.appModule, c.nfcConnectionProvider, c.handlerProvider, c.scheduledExecutorServiceProvider, c.configurationFactoryProvider);
        // The read, write, vibration and profiled-read tasks all take the listening, UI and
        // background executor providers; all but the vibration task also take the NFC connection,
        // and only the profiled read skips the app module.
        readConfigurationTaskProvider = ReadConfigurationTaskFactory.create(c.appModule, c.nfcConnectionProvider, c.listeningExecutorServiceProvider, c.uiExecutorProvider, c.backgroundExecutorProvider);
        writeConfigurationTaskProvider = WriteConfigurationTaskFactory.create(c.appModule, c.nfcConnectionProvider, c.applicationPreferencesProvider, c.listeningExecutorServiceProvider, c.uiExecutorProvider, c.backgroundExecutorProvider);
        vibrationTaskProvider = VibrationTaskFactory.create(c.appModule, c.vibratorProvider, c.listeningExecutorServiceProvider, c.uiExecutorProvider, c.backgroundExecutorProvider);
        profiledReadConfigurationTaskProvider = ProfiledReadConfigurationTask_Factory.create(c.deviceProfileLoaderProvider, c.nfcConnectionProvider, c.listeningExecutorServiceProvider, c.uiExecutorProvider, c.backgroundExecutorProvider);
        // The factory receives a lambda, so every DisplayValueUpdater it asks for is built from
        // the current UI configuration and display value converter.
        configurationListenerProvider = new ConfigurationListenerFactory(c.appModule, () -> new DisplayValueUpdater(c.uiConfigurationProvider.get(), c.displayValueConverterProvider.get()));
        mainMenuControllerProvider = () -> new MainMenuController(c.cloudConnectorFactoryProvider.get());
        configurationExporterProvider = () -> new ConfigurationExporter(c.contextProvider.get(), c.displayParameterTranslatorProvider.get());
        // Each get() also calls cyclicConfigurationUpdaterProvider.get(), which is why this
        // assignment stays below the cyclic updater's.
        calibrationPresenterProvider = () -> new CalibrationPresenter(c.configurationFactoryProvider.get(), cyclicConfigurationUpdaterProvider.get(), c.displayParameterTranslatorProvider.get());
    }

    /**
     * Sets the members every action bar activity gets: the main view as presenter and the bus as
     * cloud connector, read from the providers on each call.
     */
    void injectBaseActionBarActivity(BaseActionBarActivity instance) {
        BaseActivityMembersInjector.injectPresenter(instance, mainViewProvider.get());
        BaseActivityMembersInjector.injectCloudConnector(instance, c.busProvider.get());
    }

    void injectNfcActivity(NfcActivity instance) {
        injectBaseActionBarActivity(instance);
        NfcActivityInjector.injectNfcController(instance, c.deviceComImplProvider.get());
        NfcActivityInjector.injectPreferences(instance, c.applicationPreferencesProvider.get());
        NfcActivityInjector.injectApplication(instance, c.appVersionProvider.get());
    }

    /**
     * The firmware update controller comes from the caller, because each subcomponent builds it
     * from its own activity instance.
     */
    void injectNfcBaseActivity(NfcBaseActivity instance, FirmwareUpdateController firmwareUpdateController) {
        injectNfcActivity(instance);
        ActivityMembersInjector.injectPermissionRequester(instance, c.converterConnectionManagerProvider.get());
        ActivityMembersInjector.injectConnection(instance, c.bluetoothConverterConnectionProvider.get());
        ActivityMembersInjector.injectFirmwareUpdateController(instance, firmwareUpdateController);
        ActivityMembersInjector.injectScanner(instance, c.bleRequirementsCheckerProvider.get());
        // cloudStateUiHandlerProvider is a lambda, so every injected activity receives its own
        // handler.
        ActivityMembersInjector.injectSettingsStore(instance, cloudStateUiHandlerProvider.get());
        ActivityMembersInjector.injectConverterInfo(instance, c.nfcConnectionProvider.get());
        ActivityMembersInjector.injectProfileManager(instance, c.deviceProfileLoaderProvider.get());
        ActivityMembersInjector.injectPreferences(instance, c.applicationPreferencesProvider.get());
        ActivityMembersInjector.injectWarnings(instance, compatibilityNoticeProvider.get());
        ActivityMembersInjector.injectNfcSettings(instance, vibrationTaskProvider.get());
        ActivityMembersInjector.injectVibrator(instance, c.vibratorProvider.get());
    }

    void injectBaseConfigurationActivity(BaseConfigurationActivity instance, FirmwareUpdateController firmwareUpdateController, Provider<ConfigurationUi> configurationUiProvider) {
        injectNfcBaseActivity(instance, firmwareUpdateController);
        // DoubleCheck.lazy defers the ConfigurationUi: nothing is built during injection, the
        // first get() on the Lazy builds it, and later calls return that same object.
        ActivityInjector.injectModelProvider(instance, DoubleCheck.lazy(configurationUiProvider));
        ActivityInjector.injectPreferences3(instance, c.applicationPreferencesProvider.get());
        ActivityInjector.injectInputMethodManager(instance, c.inputMethodManagerProvider.get());
    }

    /**
     * Runs none of the base injections; a caller that needs them must also run
     * injectNfcBaseActivity itself, as the assistant scan subcomponent does before calling this.
     */
    void injectScanActivityMembers(ScanActivity instance) {
        ScanActivityInjector.injectNfcReader(instance, profiledReadConfigurationTaskProvider.get());
        ScanActivityInjector.injectDeviceProfileFactory(instance, c.deviceProfileLoaderProvider.get());
        ScanActivityInjector.injectConfigurationFactory(instance, c.configurationFactoryProvider.get());
    }
}
