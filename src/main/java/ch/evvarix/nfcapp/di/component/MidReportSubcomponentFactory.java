/*
 * Builds the member injector for MidReportActivity. Unlike the activation factory, create
 * assembles every provider up front: the activity instance provider, the firmware controller
 * factory, the configuration UI provider and the controller factory, all sharing one
 * MidReportModule. The returned lambda only calls get() on them. It fills the DeviceConfigActivity
 * fields first, then the logout helper and bus, then the report controller.
 */
package ch.evvarix.nfcapp.di.component;

import ch.evvarix.nfcapp.di2.MidReportConfigurationFactory;
import ch.evvarix.nfcapp.di2.MidReportControllerFactory;
import ch.evvarix.nfcapp.di2.MidReportFirmwareUpdateControllerFactory;
import ch.evvarix.nfcapp.di2.MidReportModule;
import ch.evvarix.nfcapp.di2.MidReportSubcomponent;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi;
import ch.evvarix.nfcapp.ui.activities.mid.ActivityHostMembersInjector;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;
import ch.evvarix.nfcapp.ui.activities.mid.report.MidReportActivity;
import ch.evvarix.nfcapp.ui.activities.mid.report.MidReportActivityInjector;
import ch.evvarix.nfcapp.ui.activities.mid.report.MidReportController;
import dagger.internal.InstanceFactory;
import javax.inject.Provider;

final class MidReportSubcomponentFactory implements MidReportSubcomponent.Builder {
    private final ActivityBindings a;
    private final DaggerMainComponent c;

    MidReportSubcomponentFactory(ActivityBindings a) {
        this.a = a;
        this.c = a.c;
    }

    @Override
    public MidReportSubcomponent create(MidReportActivity activity) {
        MidReportModule module = new MidReportModule();
        // Wraps the activity once, so all three factories below read the same activity instance.
        Provider<MidReportActivity> activityProvider = InstanceFactory.create(activity);
        // Receives the connection and executor providers themselves rather than their values, and
        // is constructed once per create call.
        Provider<FirmwareUpdateController> firmwareUpdateControllerProvider = new MidReportFirmwareUpdateControllerFactory(module, activityProvider, c.bluetoothConverterConnectionProvider, c.backgroundExecutorProvider);
        Provider<ConfigurationUi> configurationUiProvider = MidReportConfigurationFactory.create(module, activityProvider, c.uiConfigurationProvider, c.displayParameterTranslatorProvider, c.applicationPreferencesProvider, a.buttonActionResolverProvider, c.coroutineContextProvider, a.touchDelegateRegistryProvider);
        // The controller depends on the report service, bus and event-log handler in addition to
        // the network and cloud providers.
        Provider<MidReportController> controllerProvider = new MidReportControllerFactory(module, activityProvider, c.networkStateProvider, c.cloudConnectorFactoryProvider, c.cloudReportApiProvider, c.coroutineContextProvider, c.reportServiceProvider, c.busProvider, c.assistantEventLogEventHandlerProvider);
        return instance -> {
            // Each injector call takes a value from the firmware controller factory here and
            // passes the configuration UI on as a provider.
            DeviceConfigActivityMembers.inject(a, instance, firmwareUpdateControllerProvider.get(), configurationUiProvider);
            ActivityHostMembersInjector.injectLogoutHelper(instance, a.cloudLogoutHelperProvider.get());
            ActivityHostMembersInjector.injectBus(instance, c.busProvider.get());
            // The controller is obtained only after the base and host members are set.
            MidReportActivityInjector.injectMidController(instance, controllerProvider.get());
        };
    }
}
