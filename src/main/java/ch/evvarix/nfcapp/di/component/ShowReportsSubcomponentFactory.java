/*
 * Builds the member injector for ShowReportsActivity. create wraps the activity once and builds,
 * around one ReportsModule, providers for the firmware controller, the configuration UI and the
 * reports controller. The returned lambda fills the DeviceConfigActivity fields, then the event
 * bus, device profile loader and controller, calling get() at injection time.
 */
package ch.evvarix.nfcapp.di.component;

import ch.evvarix.nfcapp.di2.ReportsFirmwareUpdateControllerFactory;
import ch.evvarix.nfcapp.di2.ReportsModule;
import ch.evvarix.nfcapp.di2.ReportsModuleProvideConfigurationUiFactory;
import ch.evvarix.nfcapp.di2.ShowReportsControllerFactory;
import ch.evvarix.nfcapp.di2.ShowReportsSubcomponent;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;
import ch.evvarix.nfcapp.ui.activities.reports.ShowReportsActivity;
import ch.evvarix.nfcapp.ui.activities.reports.ShowReportsActivityInjector;
import ch.evvarix.nfcapp.ui.activities.reports.ShowReportsController;
import dagger.internal.InstanceFactory;
import javax.inject.Provider;

final class ShowReportsSubcomponentFactory implements ShowReportsSubcomponent.Builder {
    private final ActivityBindings a;
    private final DaggerMainComponent c;

    ShowReportsSubcomponentFactory(ActivityBindings a) {
        this.a = a;
        this.c = a.c;
    }

    @Override
    public ShowReportsSubcomponent create(ShowReportsActivity activity) {
        // A single module instance backs all three providers built for this activity.
        ReportsModule module = new ReportsModule();
        Provider<ShowReportsActivity> activityProvider = InstanceFactory.create(activity);
        // Receives the connection and executor providers rather than their values.
        Provider<FirmwareUpdateController> firmwareUpdateControllerProvider = new ReportsFirmwareUpdateControllerFactory(module, activityProvider, c.bluetoothConverterConnectionProvider, c.backgroundExecutorProvider);
        Provider<ConfigurationUi> configurationUiProvider = ReportsModuleProvideConfigurationUiFactory.create(module, activityProvider, c.uiConfigurationProvider, c.displayParameterTranslatorProvider, c.applicationPreferencesProvider, a.buttonActionResolverProvider, c.coroutineContextProvider, a.touchDelegateRegistryProvider);
        // This controller uses the report service but, unlike the report controller in the
        // MidReport factory, takes no bus or cloud report API.
        Provider<ShowReportsController> controllerProvider = new ShowReportsControllerFactory(module, activityProvider, c.networkStateProvider, c.cloudConnectorFactoryProvider, c.coroutineContextProvider, c.reportServiceProvider, c.assistantEventLogEventHandlerProvider);
        return instance -> {
            // Shared base injection runs first, so the inherited fields are set before the
            // activity's own.
            DeviceConfigActivityMembers.inject(a, instance, firmwareUpdateControllerProvider.get(), configurationUiProvider);
            ShowReportsActivityInjector.injectEventBus(instance, c.busProvider.get());
            // The profile loader is also injected into the DeviceConfigActivity fields by the
            // helper above; this sets the activity's own field.
            ShowReportsActivityInjector.injectDeviceProfileLoader(instance, c.deviceProfileLoaderProvider.get());
            ShowReportsActivityInjector.injectController(instance, controllerProvider.get());
        };
    }
}
