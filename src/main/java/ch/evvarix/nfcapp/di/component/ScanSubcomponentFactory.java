/*
 * Builds the member injector for ScanActivity. create prepares a firmware controller provider
 * bound to the activity through a fresh ScanModule. Each injection sets the NFC base activity
 * members with a new get() result from it, then the scan-specific members, both through the
 * ActivityBindings.
 */
package ch.evvarix.nfcapp.di.component;

import ch.evvarix.nfcapp.di2.ScanFirmwareUpdateControllerFactory;
import ch.evvarix.nfcapp.di2.ScanModule;
import ch.evvarix.nfcapp.di2.ScanSubcomponent;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;
import ch.evvarix.nfcapp.ui.activities.ScanActivity;
import dagger.internal.InstanceFactory;
import javax.inject.Provider;

final class ScanSubcomponentFactory implements ScanSubcomponent.Builder {
    private final ActivityBindings a;
    private final DaggerMainComponent c;

    ScanSubcomponentFactory(ActivityBindings a) {
        this.a = a;
        this.c = a.c;
    }

    @Override
    public ScanSubcomponent create(ScanActivity activity) {
        // The ScanModule is created inline because nothing else here uses it.
        Provider<FirmwareUpdateController> firmwareUpdateControllerProvider = new ScanFirmwareUpdateControllerFactory(new ScanModule(), InstanceFactory.create(activity), c.bluetoothConverterConnectionProvider, c.backgroundExecutorProvider);
        return instance -> {
            // NFC base members must go in before the scan members, matching the supertype-first
            // order.
            a.injectNfcBaseActivity(instance, firmwareUpdateControllerProvider.get());
            a.injectScanActivityMembers(instance);
        };
    }
}
