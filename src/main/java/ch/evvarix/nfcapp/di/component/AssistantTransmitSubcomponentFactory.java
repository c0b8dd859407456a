/*
 * Builds the injector for an assistant transmit activity. create binds a firmware update
 * controller factory to the given activity. The returned lambda runs the NFC base injection with
 * that controller, then sets the configuration writer and the cloud request factory; it runs no
 * scan or configuration-activity injection.
 */
package ch.evvarix.nfcapp.di.component;

import ch.evvarix.nfcapp.di.wiring.AssistantTransmitFirmwareUpdateControllerFactory;
import ch.evvarix.nfcapp.di.wiring.AssistantTransmitModule;
import ch.evvarix.nfcapp.di.wiring.AssistantTransmitSubcomponent;
import ch.evvarix.nfcapp.ui.activities.AssistantTransmitActivity;
import ch.evvarix.nfcapp.ui.activities.AssistantTransmitActivityInjector;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;
import ch.evvarix.nfcapp.ui.activities.TransmitActivityInjector;
import dagger.internal.InstanceFactory;
import javax.inject.Provider;

final class AssistantTransmitSubcomponentFactory implements AssistantTransmitSubcomponent.Builder {
    private final ActivityBindings a;
    private final DaggerMainComponent c;

    AssistantTransmitSubcomponentFactory(ActivityBindings a) {
        this.a = a;
        this.c = a.c;
    }

    @Override
    public AssistantTransmitSubcomponent create(AssistantTransmitActivity activity) {
        // Bound to the activity passed to create; the controller itself is fetched only when the
        // injector runs.
        Provider<FirmwareUpdateController> firmwareUpdateControllerProvider = new AssistantTransmitFirmwareUpdateControllerFactory(new AssistantTransmitModule(), InstanceFactory.create(activity), c.bluetoothConverterConnectionProvider, c.backgroundExecutorProvider);
        return instance -> {
            a.injectNfcBaseActivity(instance, firmwareUpdateControllerProvider.get());
            // The write task takes the application preferences besides the NFC connection and the
            // three executor providers.
            TransmitActivityInjector.injectWriter(instance, a.writeConfigurationTaskProvider.get());
            AssistantTransmitActivityInjector.injectDependency(instance, c.cloudRequestFactoryProvider.get());
        };
    }
}
