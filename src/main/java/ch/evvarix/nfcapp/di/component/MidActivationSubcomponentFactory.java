/*
 * Builds the member injector for MidActivationActivity. create makes one MidActivationModule and a
 * configuration UI provider bound to the activity. The returned lambda first fills the
 * DeviceConfigActivity fields, then the logout helper and bus, then the activation presenter. The
 * firmware controller and the presenter are created inside the lambda, so each injection call
 * builds them anew.
 */
package ch.evvarix.nfcapp.di.component;

import ch.evvarix.nfcapp.di2.MidActivationFirmwareUpdateControllerFactory;
import ch.evvarix.nfcapp.di2.MidActivationModule;
import ch.evvarix.nfcapp.di2.MidActivationPresenterFactory;
import ch.evvarix.nfcapp.di2.MidActivationSubcomponent;
import ch.evvarix.nfcapp.di2.MidUiFactory;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi;
import ch.evvarix.nfcapp.ui.activities.mid.ActivityHostMembersInjector;
import ch.evvarix.nfcapp.ui.activities.mid.activation.MidActivationActivity;
import ch.evvarix.nfcapp.ui.activities.mid.activation.MidActivationActivity_MembersInjector;
import dagger.internal.InstanceFactory;
import javax.inject.Provider;

final class MidActivationSubcomponentFactory implements MidActivationSubcomponent.Builder {
    private final ActivityBindings a;
    private final DaggerMainComponent c;

    MidActivationSubcomponentFactory(ActivityBindings a) {
        this.a = a;
        this.c = a.c;
    }

    @Override
    public MidActivationSubcomponent create(MidActivationActivity activity) {
        // A single module instance is shared by the UI provider, the firmware controller and the
        // presenter made for this activity.
        MidActivationModule module = new MidActivationModule();
        Provider<ConfigurationUi> configurationUiProvider = MidUiFactory.create(module, InstanceFactory.create(activity), c.uiConfigurationProvider, c.displayParameterTranslatorProvider, c.applicationPreferencesProvider, a.buttonActionResolverProvider, c.coroutineContextProvider, a.touchDelegateRegistryProvider);
        return instance -> {
            // Shared base injection runs first, so the DeviceConfigActivity fields are set before
            // any activity-host or presenter member.
            DeviceConfigActivityMembers.inject(a, instance, MidActivationFirmwareUpdateControllerFactory.proxyProvideFirmwareUpdateController(module, activity, c.bluetoothConverterConnectionProvider.get(), c.backgroundExecutorProvider.get()), configurationUiProvider);
            // The logout helper comes from the ActivityBindings rather than the component, unlike
            // the bus on the next line.
            ActivityHostMembersInjector.injectLogoutHelper(instance, a.cloudLogoutHelperProvider.get());
            ActivityHostMembersInjector.injectBus(instance, c.busProvider.get());
            // The presenter gets its own busProvider.get() result, taken separately from the one
            // injected into the activity just above.
            MidActivationActivity_MembersInjector.injectController(instance, MidActivationPresenterFactory.proxyProvideMidActivationPresenter(module, activity, c.networkStateProvider.get(), c.cloudConnectorFactoryProvider.get(), c.cloudReportApiProvider.get(), c.coroutineContextProvider.get(), a.cyclicConfigurationUpdaterProvider.get(), a.readConfigurationTaskProvider.get(), c.busProvider.get(), c.assistantEventLogEventHandlerProvider.get()));
        };
    }
}
