/*
 * Hands dependencies to ApplicationConfiguratorImpl through static setters, each writing one field
 * directly, which needs those fields to be visible within the package. An instance receives its
 * logout handler, event bus, cloud connector, report API, schedulers, network provider and user
 * repository only when the matching setter is called for it. Each setter overwrites any earlier
 * value without checking it.
 */
package ch.evvarix.nfcapp.application;

import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudReportApi;
import ch.evvarix.nfcapp.cloud.NetworkStateProvider;
import ch.evvarix.nfcapp.cloud.impl.BackgroundCloudStatusInfoScheduler;
import ch.evvarix.nfcapp.cloud.impl.BackgroundUserSyncScheduler;
import ch.evvarix.nfcapp.cloud.auth0.LogoutEventHandler;
import ch.evvarix.nfcapp.clouddb.UserRepository;

import dagger.MembersInjector;

public final class ApplicationConfiguratorInjector implements MembersInjector<ApplicationConfiguratorImpl> {
    /**
     * Assigns nothing, so every field stays unset until the static setters below run.
     */
    @Override
    public void injectMembers(ApplicationConfiguratorImpl applicationConfiguratorImpl) {
    }

    public static void setOAuthErrorHandler(ApplicationConfiguratorImpl applicationConfiguratorImpl, LogoutEventHandler logoutEventHandler) {
        applicationConfiguratorImpl.oAuthErrorHandler = logoutEventHandler;
    }

    public static void setEventBus(ApplicationConfiguratorImpl applicationConfiguratorImpl, com.squareup.otto.Bus eventBus) {
        applicationConfiguratorImpl.eventBus = eventBus;
    }

    public static void setCloudConnectorFactory(ApplicationConfiguratorImpl applicationConfiguratorImpl, CloudConnectorFactory cloudConnectorFactory) {
        applicationConfiguratorImpl.cloudConnectorFactory = cloudConnectorFactory;
    }

    /**
     * The CloudReportApi is stored in the field named cloudRequestExecutor, and the field name
     * does not match the type.
     */
    public static void setCloudRequestExecutor(ApplicationConfiguratorImpl applicationConfiguratorImpl, CloudReportApi cloudReportApi) {
        applicationConfiguratorImpl.cloudRequestExecutor = cloudReportApi;
    }

    public static void setBackgroundUserSyncScheduler(ApplicationConfiguratorImpl applicationConfiguratorImpl, BackgroundUserSyncScheduler backgroundUserSyncScheduler) {
        applicationConfiguratorImpl.backgroundUserSyncScheduler = backgroundUserSyncScheduler;
    }

    public static void setBackgroundCloudMaintenanceInfoScheduler(ApplicationConfiguratorImpl applicationConfiguratorImpl, BackgroundCloudStatusInfoScheduler backgroundCloudStatusInfoScheduler) {
        applicationConfiguratorImpl.backgroundCloudMaintenanceInfoScheduler = backgroundCloudStatusInfoScheduler;
    }

    public static void setNetworkStateListener(ApplicationConfiguratorImpl applicationConfiguratorImpl, NetworkStateProvider networkStateProvider) {
        applicationConfiguratorImpl.networkStateListener = networkStateProvider;
    }

    public static void setUserPersistenceFacade(ApplicationConfiguratorImpl applicationConfiguratorImpl, UserRepository userRepository) {
        applicationConfiguratorImpl.userPersistenceFacade = userRepository;
    }
}
