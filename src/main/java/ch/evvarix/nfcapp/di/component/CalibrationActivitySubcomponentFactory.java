/*
 * Builds the injector for a calibration activity. create makes one CalibrationModule and one
 * provider of the activity, and from them the firmware update controller and ConfigurationUi
 * providers. The returned lambda runs the configuration-activity injection chain with both, then
 * sets four calibration members.
 */
package ch.evvarix.nfcapp.di.component;

import ch.evvarix.nfcapp.di2.CalibrationActivitySubcomponent;
import ch.evvarix.nfcapp.di2.CalibrationConfigurationFactory;
import ch.evvarix.nfcapp.di2.CalibrationFirmwareUpdateControllerFactory;
import ch.evvarix.nfcapp.di2.CalibrationModule;
import ch.evvarix.nfcapp.ui.activities.CalibrationActivity;
import ch.evvarix.nfcapp.ui.activities.CalibrationActivityMembersInjector;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;
import dagger.internal.InstanceFactory;
import javax.inject.Provider;

final class CalibrationActivitySubcomponentFactory implements CalibrationActivitySubcomponent.Builder {
    private final ActivityBindings a;
    private final DaggerMainComponent c;

    CalibrationActivitySubcomponentFactory(ActivityBindings a) {
        this.a = a;
        this.c = a.c;
    }

    @Override
    public CalibrationActivitySubcomponent create(CalibrationActivity activity) {
        CalibrationModule module = new CalibrationModule();
        // Both factories below share this provider and the module, so they see the same activity
        // and module instance.
        Provider<CalibrationActivity> activityProvider = InstanceFactory.create(activity);
        Provider<FirmwareUpdateController> firmwareUpdateControllerProvider = new CalibrationFirmwareUpdateControllerFactory(module, activityProvider, c.bluetoothConverterConnectionProvider, c.backgroundExecutorProvider);
        // Built from eight providers, two of them from ActivityBindings (button action resolver
        // and touch delegate registry); it is handed on as a provider, and
        // injectBaseConfigurationActivity wraps it in a Lazy.
        Provider<ConfigurationUi> configurationUiProvider = CalibrationConfigurationFactory.create(module, activityProvider, c.uiConfigurationProvider, c.displayParameterTranslatorProvider, c.applicationPreferencesProvider, a.buttonActionResolverProvider, c.coroutineContextProvider, a.touchDelegateRegistryProvider);
        return instance -> {
            // The firmware update controller is fetched here at injection time, unlike the
            // ConfigurationUi, which stays deferred.
            a.injectBaseConfigurationActivity(instance, firmwareUpdateControllerProvider.get(), configurationUiProvider);
            CalibrationActivityMembersInjector.injectAnalyticsLogger(instance, c.assistantEventLogEventHandlerProvider.get());
            // calibrationPresenterProvider is a lambda, so each injection builds a new presenter,
            // with a fresh get() from the cyclic updater provider.
            CalibrationActivityMembersInjector.injectDeviceController(instance, a.calibrationPresenterProvider.get());
            CalibrationActivityMembersInjector.injectCloudSyncService(instance, c.cloudRequestFactoryProvider.get());
            CalibrationActivityMembersInjector.injectProfileResolver(instance, c.deviceProfileLoaderProvider.get());
        };
    }
}
