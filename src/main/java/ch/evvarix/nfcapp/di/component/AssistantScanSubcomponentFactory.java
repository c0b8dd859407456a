/*
 * Builds the injector for an assistant scan activity. create binds a firmware update controller
 * factory to the given activity. The returned lambda then injects the NFC base members, then the
 * scan members, then four assistant scan members. Every value comes from the shared
 * ActivityBindings or the main component.
 */
package ch.evvarix.nfcapp.di.component;

import ch.evvarix.nfcapp.di.wiring.AssistantScanFirmwareUpdateControllerFactory;
import ch.evvarix.nfcapp.di.wiring.AssistantScanModule;
import ch.evvarix.nfcapp.di.wiring.AssistantScanSubcomponent;
import ch.evvarix.nfcapp.ui.activities.AssistantScanActivity;
import ch.evvarix.nfcapp.ui.activities.AssistantScanActivityInjector;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;
import dagger.internal.InstanceFactory;
import javax.inject.Provider;

final class AssistantScanSubcomponentFactory implements AssistantScanSubcomponent.Builder {
    private final ActivityBindings a;
    private final DaggerMainComponent c;

    AssistantScanSubcomponentFactory(ActivityBindings a) {
        this.a = a;
        this.c = a.c;
    }

    @Override
    public AssistantScanSubcomponent create(AssistantScanActivity activity) {
        // The factory is built once per create call and bound to the activity passed to create,
        // not to the instance later given to the injector; get() runs inside the lambda, once per
        // injection.
        Provider<FirmwareUpdateController> firmwareUpdateControllerProvider = new AssistantScanFirmwareUpdateControllerFactory(new AssistantScanModule(), InstanceFactory.create(activity), c.bluetoothConverterConnectionProvider, c.backgroundExecutorProvider);
        return instance -> {
            a.injectNfcBaseActivity(instance, firmwareUpdateControllerProvider.get());
            a.injectScanActivityMembers(instance);
            AssistantScanActivityInjector.injectCloudApi(instance, c.cloudRequestFactoryProvider.get());
            AssistantScanActivityInjector.injectProfileStore(instance, a.configurationListenerProvider.get());
            // The main menu controller and cloud logout helper providers are lambdas, so each
            // injection gets new objects.
            AssistantScanActivityInjector.injectDeviceLookup(instance, a.mainMenuControllerProvider.get());
            AssistantScanActivityInjector.injectCloudSync(instance, a.cloudLogoutHelperProvider.get());
        };
    }
}
