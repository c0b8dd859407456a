/*
 * Holds one static method that builds a CloudStateUiHandler by calling
 * AppModule.provideStatusController with the four given dependencies, in the order received, and
 * rejecting a null result. Unlike the other factories in this package, this class has no fields,
 * no Providers and no get.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.application.CoroutineContextProvider;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.NetworkStateProvider;
import ch.evvarix.nfcapp.ui.activities.CloudStateUiHandler;
import dagger.internal.Preconditions;

public final class UiActivityFactory {
    public static CloudStateUiHandler provideUiActivity(AppModule instance,
            CloudConnectorFactory connectorFactory, ApplicationPreferences appPrefs,
            CoroutineContextProvider cp, NetworkStateProvider networkStateProvider) {
        return Preconditions.checkNotNull(instance.provideStatusController(connectorFactory, appPrefs, cp, networkStateProvider), "Cannot return null from a non-@Nullable @Provides method");
    }
}
