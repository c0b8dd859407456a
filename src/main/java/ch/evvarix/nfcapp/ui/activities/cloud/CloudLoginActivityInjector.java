/*
 * Fills the dependency fields of a CloudLoginActivity as a Dagger members injector. The
 * constructor keeps one Provider per dependency. injectMembers asks each provider for an instance
 * and hands it to a matching public static setter, which writes it straight into a field of the
 * activity. Field names on the activity do not always follow the dependency type: the
 * CloudLoginView goes into loginHandler and the NetworkStateProvider into networkStateListener.
 */
package ch.evvarix.nfcapp.ui.activities.cloud;

import javax.inject.Provider;

import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.NetworkStateProvider;
import ch.evvarix.nfcapp.cloud.impl.BackgroundUserSyncScheduler;

import dagger.MembersInjector;

/**
 * @see CloudLoginActivity
 */
public final class CloudLoginActivityInjector implements MembersInjector<CloudLoginActivity> {

    /**
     * Providers are kept rather than instances, so values are fetched through get() only when
     * injectMembers runs, not when the injector is built.
     */
    private final Provider<BackgroundUserSyncScheduler> backgroundUserSyncSchedulerProvider;
    private final Provider<CloudConnectorFactory> cloudConnectorFactoryProvider;
    private final Provider<com.squareup.otto.Bus> eventBusProvider;
    private final Provider<CloudLoginView> cloudLoginViewProvider;
    private final Provider<NetworkStateProvider> networkStateProviderProvider;

    /**
     * Stores the five providers as given, with no null checks, so a null provider fails with a
     * NullPointerException only when injectMembers calls get() on it.
     */
    public CloudLoginActivityInjector(final Provider<BackgroundUserSyncScheduler> backgroundUserSyncSchedulerProvider,
                                      final Provider<CloudConnectorFactory> cloudConnectorFactoryProvider,
                                      final Provider<com.squareup.otto.Bus> eventBusProvider,
                                      final Provider<CloudLoginView> cloudLoginViewProvider,
                                      final Provider<NetworkStateProvider> networkStateProviderProvider) {
        this.backgroundUserSyncSchedulerProvider = backgroundUserSyncSchedulerProvider;
        this.cloudConnectorFactoryProvider = cloudConnectorFactoryProvider;
        this.eventBusProvider = eventBusProvider;
        this.cloudLoginViewProvider = cloudLoginViewProvider;
        this.networkStateProviderProvider = networkStateProviderProvider;
    }

    @Override
    public void injectMembers(final CloudLoginActivity activity) {
        // Each provider is queried once per call and its result assigned as is, so whatever
        // scoping a provider applies decides whether several activities share one instance.
        injectBackgroundUserSyncScheduler(activity, backgroundUserSyncSchedulerProvider.get());
        injectCloudConnectorFactory(activity, cloudConnectorFactoryProvider.get());
        injectEventBus(activity, eventBusProvider.get());
        injectCloudLoginView(activity, cloudLoginViewProvider.get());
        injectNetworkStateProvider(activity, networkStateProviderProvider.get());
    }

    /**
     * The static setters only assign, so they can set a single field without going through
     * injectMembers.
     */
    public static void injectBackgroundUserSyncScheduler(final CloudLoginActivity activity, final BackgroundUserSyncScheduler scheduler) {
        activity.backgroundUserSyncScheduler = scheduler;
    }

    public static void injectCloudConnectorFactory(final CloudLoginActivity activity, final CloudConnectorFactory factory) {
        activity.cloudConnectorFactory = factory;
    }

    public static void injectEventBus(final CloudLoginActivity activity, final com.squareup.otto.Bus eventBus) {
        activity.eventBus = eventBus;
    }

    public static void injectCloudLoginView(final CloudLoginActivity activity, final CloudLoginView view) {
        activity.loginHandler = view;
    }

    public static void injectNetworkStateProvider(final CloudLoginActivity activity, final NetworkStateProvider networkStateProvider) {
        activity.networkStateListener = networkStateProvider;
    }

}
