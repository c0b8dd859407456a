/*
 * Factory methods that create or retype app-wide objects. The dagger Factory classes in this
 * package call them. bindActionBarHandler exposes ActionBarHandlerImpl as MainView.
 * provideActivityHelper consumes that MainView. bindActivityHelper then exposes the resulting
 * DefaultActivityHelper as SettingsFlags, so these three methods form a chain.
 * provideCloudRequestExecutorDelegate builds the cloud request executor from eight dependencies.
 */
package ch.evvarix.nfcapp.di.wiring;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.application.ApplicationConfigurator;
import ch.evvarix.nfcapp.application.ApplicationConfiguratorImpl;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudLoginCallbacks;
import ch.evvarix.nfcapp.cloud.CloudLogoutHelper;
import ch.evvarix.nfcapp.cloud.NetworkStateProvider;
import ch.evvarix.nfcapp.cloud.RequestPolicy;
import ch.evvarix.nfcapp.cloud.impl.BackgroundUploadScheduler;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestExecutorDelegate;
import ch.evvarix.nfcapp.clouddb.CloudRequestRepository;
import ch.evvarix.nfcapp.e.CompatibilityNotice;
import ch.evvarix.nfcapp.e.VavCompatibilityNotice;
import ch.evvarix.nfcapp.ui.activities.ActionBarHandlerImpl;
import ch.evvarix.nfcapp.ui.activities.DefaultActivityHelper;
import ch.evvarix.nfcapp.ui.activities.MainView;
import ch.evvarix.nfcapp.ui.activities.SettingsFlags;
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginView;

import com.google.common.collect.ImmutableList;

import java.util.concurrent.ExecutorService;

public class AppModule {

        ApplicationConfigurator provideApplicationConfigurator() {
                return new ApplicationConfiguratorImpl();
        }

        /**
         * Each call returns a new CloudLoginCallbacks as the CloudLoginView.
         */
        CloudLoginView provideCloudLoginView() {
                return new CloudLoginCallbacks();
        }

        /**
         * Returns the same object unchanged, only typed as MainView. Anything that needs a
         * MainView therefore receives the ActionBarHandlerImpl.
         */
        MainView bindActionBarHandler(ActionBarHandlerImpl impl) {
                return impl;
        }

        ActionBarHandlerImpl provideActionBarHandler(CloudConnectorFactory connectorFactory,
            CloudLogoutHelper logoutHelper) {
                return new ActionBarHandlerImpl(connectorFactory, logoutHelper);
        }

        CloudRequestExecutorDelegate provideCloudRequestExecutorDelegate(com.squareup.otto.Bus eventBus,
            NetworkStateProvider networkStateProvider, CloudRequestRepository cloudRequestRepository,
            CloudConnectorFactory cloudConnectorFactory, ExecutorService executorService,
            RequestPolicy requestPolicy, BackgroundUploadScheduler backgroundUploadScheduler,
            AssistantEventLogEventHandler eventLogEventHandler) {
                // The single RequestPolicy is wrapped in a one-element ImmutableList, because the
                // delegate takes a list of policies. The diamond leaves the generic type to
                // inference, while the method's declared return type is raw.
                return new CloudRequestExecutorDelegate<>(eventBus, networkStateProvider,
                    ImmutableList
                        .of(requestPolicy), cloudRequestRepository, cloudConnectorFactory,
                    executorService, backgroundUploadScheduler, eventLogEventHandler);
        }

        /**
         * Returns the same helper, typed as SettingsFlags.
         */
        SettingsFlags bindActivityHelper(DefaultActivityHelper defaultActivityHelper) {
                return defaultActivityHelper;
        }

        /**
         * The helper is built around whatever MainView is supplied, which here is the
         * ActionBarHandlerImpl from bindActionBarHandler.
         */
        DefaultActivityHelper provideActivityHelper(MainView mainView) {
                return new DefaultActivityHelper(mainView);
        }

        /**
         * Returns the VavCompatibilityNotice unchanged, as the CompatibilityNotice.
         */
        CompatibilityNotice bindEventListener(VavCompatibilityNotice compatibilityNotice) {
                return compatibilityNotice;
        }
}
