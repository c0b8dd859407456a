/*
 * Builds the member injector for ResetAndRestartActivity. create wraps the activity once and
 * builds, around one ResetAndRestartModule, providers for the firmware controller, the
 * configuration UI and the reset controller. The returned lambda calls get() on them in order: the
 * DeviceConfigActivity fields first, then the controller. No bus or logout helper is injected
 * here.
 */
package ch.evvarix.nfcapp.di.component;

import ch.evvarix.nfcapp.di2.ResetAndRestartConfigurationFactory;
import ch.evvarix.nfcapp.di2.ResetAndRestartControllerFactory;
import ch.evvarix.nfcapp.di2.ResetAndRestartFirmwareUpdateControllerFactory;
import ch.evvarix.nfcapp.di2.ResetAndRestartModule;
import ch.evvarix.nfcapp.di2.ResetAndRestartSubcomponent;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;
import ch.evvarix.nfcapp.ui.activities.resetandrestart.ResetAndRestartActivity;
import ch.evvarix.nfcapp.ui.activities.resetandrestart.ResetAndRestartController;
import ch.evvarix.nfcapp.ui.activities.resetandrestart.ResetAndRestartInjector;
import dagger.internal.InstanceFactory;
import javax.inject.Provider;

final class ResetAndRestartSubcomponentFactory implements ResetAndRestartSubcomponent.Builder {
    private final ActivityBindings a;
    private final DaggerMainComponent c;

    ResetAndRestartSubcomponentFactory(ActivityBindings a) {
        this.a = a;
        this.c = a.c;
    }

    @Override
    public ResetAndRestartSubcomponent create(ResetAndRestartActivity activity) {
        ResetAndRestartModule module = new ResetAndRestartModule();
        // One wrapped activity is shared by all three providers created below.
        Provider<ResetAndRestartActivity> activityProvider = InstanceFactory.create(activity);
        // Takes the connection and executor providers rather than their values.
        Provider<FirmwareUpdateController> firmwareUpdateControllerProvider = new ResetAndRestartFirmwareUpdateControllerFactory(module, activityProvider, c.bluetoothConverterConnectionProvider, c.backgroundExecutorProvider);
        Provider<ConfigurationUi> configurationUiProvider = ResetAndRestartConfigurationFactory.create(module, activityProvider, c.uiConfigurationProvider, c.displayParameterTranslatorProvider, c.applicationPreferencesProvider, a.buttonActionResolverProvider, c.coroutineContextProvider, a.touchDelegateRegistryProvider);
        // Besides the component's network, cloud and event-log providers, the controller needs the
        // cyclic configuration updater from the ActivityBindings.
        Provider<ResetAndRestartController> controllerProvider = new ResetAndRestartControllerFactory(module, activityProvider, c.networkStateProvider, c.cloudConnectorFactoryProvider, a.cyclicConfigurationUpdaterProvider, c.assistantEventLogEventHandlerProvider);
        return instance -> {
            // Base fields go in before the controller, keeping the supertype-first order.
            DeviceConfigActivityMembers.inject(a, instance, firmwareUpdateControllerProvider.get(), configurationUiProvider);
            ResetAndRestartInjector.injectController(instance, controllerProvider.get());
        };
    }
}
