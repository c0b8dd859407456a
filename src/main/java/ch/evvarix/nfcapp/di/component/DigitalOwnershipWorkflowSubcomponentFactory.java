/*
 * Builds the member injector for DigitalOwnershipWorkflowActivity. create makes one
 * ActivityUiModule and a configuration UI provider bound to the given activity. It then returns a
 * lambda that runs the shared DeviceConfigActivity injection and sets the event bus, workflow
 * controller, JavaScript executor and property value collector. Both controllers are built inside
 * the lambda, so every call to the injector builds new ones from the values its providers return
 * then.
 */
package ch.evvarix.nfcapp.di.component;

import ch.evvarix.nfcapp.di2.ActivityUiModule;
import ch.evvarix.nfcapp.di2.DigitalOwnershipFirmwareUpdateControllerFactory;
import ch.evvarix.nfcapp.di2.DigitalOwnershipUiFactory;
import ch.evvarix.nfcapp.di2.DigitalOwnershipWorkflowFactory;
import ch.evvarix.nfcapp.di2.DigitalOwnershipWorkflowSubcomponent;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi;
import ch.evvarix.nfcapp.ui.activities.cloud.workflow.DigitalOwnershipWorkflowActivity;
import ch.evvarix.nfcapp.ui.activities.cloud.workflow.DigitalOwnershipWorkflowActivityInjector;
import dagger.internal.InstanceFactory;
import javax.inject.Provider;

final class DigitalOwnershipWorkflowSubcomponentFactory implements DigitalOwnershipWorkflowSubcomponent.Builder {
    private final ActivityBindings a;
    private final DaggerMainComponent c;

    DigitalOwnershipWorkflowSubcomponentFactory(ActivityBindings a) {
        this.a = a;
        // Copied from the bindings once, so every provider lookup below goes through that same
        // DaggerMainComponent.
        this.c = a.c;
    }

    @Override
    public DigitalOwnershipWorkflowSubcomponent create(DigitalOwnershipWorkflowActivity activity) {
        // One module per create call; the UI provider and both controller builders below receive
        // this same instance.
        ActivityUiModule module = new ActivityUiModule();
        Provider<ConfigurationUi> configurationUiProvider = DigitalOwnershipUiFactory.create(module, InstanceFactory.create(activity), c.uiConfigurationProvider, c.displayParameterTranslatorProvider, c.applicationPreferencesProvider, a.buttonActionResolverProvider, c.coroutineContextProvider, a.touchDelegateRegistryProvider);
        return instance -> {
            // The firmware controller is built for the activity given to create, using get()
            // results taken at injection time, and is then handed to the shared helper.
            DeviceConfigActivityMembers.inject(a, instance, DigitalOwnershipFirmwareUpdateControllerFactory.proxyProvideFirmwareUpdateController(module, activity, c.bluetoothConverterConnectionProvider.get(), c.backgroundExecutorProvider.get()), configurationUiProvider);
            DigitalOwnershipWorkflowActivityInjector.injectEventBus(instance, c.busProvider.get());
            // The workflow takes the read-configuration task from the ActivityBindings, and the
            // network, cloud, coroutine and event-log values from the component.
            DigitalOwnershipWorkflowActivityInjector.injectController(instance, DigitalOwnershipWorkflowFactory.proxyProvideDigitalOwnershipWorkflow(module, activity, c.networkStateProvider.get(), c.cloudConnectorFactoryProvider.get(), a.readConfigurationTaskProvider.get(), c.coroutineContextProvider.get(), c.assistantEventLogEventHandlerProvider.get()));
            DigitalOwnershipWorkflowActivityInjector.injectJavaScriptExecutor(instance, c.javaScriptExecutorProvider.get());
            DigitalOwnershipWorkflowActivityInjector.injectPropertyValueCollector(instance, c.propertyValueCollectorProvider.get());
        };
    }
}
