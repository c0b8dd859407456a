/*
 * Builds the injector for the cloud login activity. The injector runs none of the shared activity
 * injection chains and only sets five members, taken straight from main-component and
 * ActivityBindings providers.
 */
package ch.evvarix.nfcapp.di.component;

import ch.evvarix.nfcapp.di2.CloudLoginSubcomponent;
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity;
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivityInjector;

final class CloudLoginSubcomponentFactory implements CloudLoginSubcomponent.Builder {
    private final ActivityBindings a;
    private final DaggerMainComponent c;

    CloudLoginSubcomponentFactory(ActivityBindings a) {
        this.a = a;
        this.c = a.c;
    }

    @Override
    public CloudLoginSubcomponent create(CloudLoginActivity activity) {
        // The activity passed to create is not used; only the instance given to the injector
        // receives the members, each read from its provider at injection time.
        return instance -> {
            CloudLoginActivityInjector.injectBackgroundUserSyncScheduler(instance, c.backgroundUserSyncSchedulerProvider.get());
            CloudLoginActivityInjector.injectCloudConnectorFactory(instance, c.cloudConnectorFactoryProvider.get());
            CloudLoginActivityInjector.injectEventBus(instance, c.busProvider.get());
            CloudLoginActivityInjector.injectCloudLoginView(instance, a.cloudLoginViewProvider.get());
            CloudLoginActivityInjector.injectNetworkStateProvider(instance, c.networkStateProvider.get());
        };
    }
}
