/*
 * Builds the injector for a configurable workflow activity. create shares one module and one
 * activity provider among three factories: the firmware update controller, the ConfigurationUi and
 * the workflow controller. The returned lambda injects the device configuration members through
 * DeviceConfigActivityMembers.inject, handing it the ActivityBindings, then sets the bus and the
 * controller.
 */
package ch.evvarix.nfcapp.di.component;

import ch.evvarix.nfcapp.di2.ConfigurableWorkflowFirmwareUpdateControllerFactory;
import ch.evvarix.nfcapp.di2.ConfigurableWorkflowModule;
import ch.evvarix.nfcapp.di2.ConfigurableWorkflowModuleProvideConfigurationUiFactory;
import ch.evvarix.nfcapp.di2.ConfigurableWorkflowModuleProvideWorkflowFactory;
import ch.evvarix.nfcapp.di2.ConfigurableWorkflowSubcomponent;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;
import ch.evvarix.nfcapp.ui.activities.configurableworkflow.ConfigurableWorkflowActivity;
import ch.evvarix.nfcapp.ui.activities.configurableworkflow.ConfigurableWorkflowController;
import ch.evvarix.nfcapp.ui.activities.configurableworkflow.ConfigurableWorkflowInjector;
import dagger.internal.InstanceFactory;
import javax.inject.Provider;

final class ConfigurableWorkflowSubcomponentFactory implements ConfigurableWorkflowSubcomponent.Builder {
    private final ActivityBindings a;
    private final DaggerMainComponent c;

    ConfigurableWorkflowSubcomponentFactory(ActivityBindings a) {
        this.a = a;
        this.c = a.c;
    }

    @Override
    public ConfigurableWorkflowSubcomponent create(ConfigurableWorkflowActivity activity) {
        ConfigurableWorkflowModule module = new ConfigurableWorkflowModule();
        Provider<ConfigurableWorkflowActivity> activityProvider = InstanceFactory.create(activity);
        // Bound to the activity passed to create; its get() runs only inside the injector.
        Provider<FirmwareUpdateController> firmwareUpdateControllerProvider = new ConfigurableWorkflowFirmwareUpdateControllerFactory(module, activityProvider, c.bluetoothConverterConnectionProvider, c.backgroundExecutorProvider);
        // Takes the same eight inputs, in the same order, as the calibration ConfigurationUi
        // factory.
        Provider<ConfigurationUi> configurationUiProvider = ConfigurableWorkflowModuleProvideConfigurationUiFactory.create(module, activityProvider, c.uiConfigurationProvider, c.displayParameterTranslatorProvider, c.applicationPreferencesProvider, a.buttonActionResolverProvider, c.coroutineContextProvider, a.touchDelegateRegistryProvider);
        // Reads the network state, the cyclic updater from ActivityBindings, the cloud connector
        // factory and the assistant event log handler; get() runs once per injection inside the
        // lambda.
        Provider<ConfigurableWorkflowController> controllerProvider = new ConfigurableWorkflowModuleProvideWorkflowFactory(module, activityProvider, c.networkStateProvider, a.cyclicConfigurationUpdaterProvider, c.cloudConnectorFactoryProvider, c.assistantEventLogEventHandlerProvider);
        return instance -> {
            // The ConfigurationUi goes in as a provider, not an instance, while the firmware
            // update controller is fetched now.
            DeviceConfigActivityMembers.inject(a, instance, firmwareUpdateControllerProvider.get(), configurationUiProvider);
            ConfigurableWorkflowInjector.injectBus(instance, c.busProvider.get());
            ConfigurableWorkflowInjector.injectController(instance, controllerProvider.get());
        };
    }
}
