/*
 * Supplies CloudReportService objects by handing twelve dependencies to
 * AppModule.provideReportCollector. The constructor and the static create store one AppModule and
 * twelve Providers. get asks every Provider for a value and passes the values, with the module, to
 * the static provideReport, which calls the module and rejects a null result. Callers that already
 * hold the twelve values can call provideReport directly and skip the Providers. No value is
 * cached, so every get call repeats all the lookups.
 */
package ch.evvarix.nfcapp.di.factory;

import android.content.Context;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudRequestFactory;
import ch.evvarix.nfcapp.cloud.CloudReportApi;
import ch.evvarix.nfcapp.cloud.NetworkStateProvider;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestLogger;
import ch.evvarix.nfcapp.cloud.impl.DeviceDataSampleBuilder;
import ch.evvarix.nfcapp.cloud.impl.report.CloudReportService;
import ch.evvarix.nfcapp.clouddb.CloudRequestRepository;
import ch.evvarix.nfcapp.profile.BrokeredSlaveDescriptionFactory;
import com.squareup.otto.Bus;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CloudReportServiceFactory implements Factory<CloudReportService> {
    /**
     * Every get call routes through this same AppModule instance.
     */
    private final AppModule module;

    /**
     * The twelve Provider fields follow the order of the constructor parameters, of
     * provideReport's parameters and of the AppModule.provideReportCollector arguments. This one
     * is passed first and analyticsProvider last.
     */
    private final Provider<CloudConnectorFactory> cloudConnectorFactory;

    private final Provider<CloudRequestRepository> trackingProvider;

    private final Provider<CloudReportApi> cloudServiceProvider;

    private final Provider<BrokeredSlaveDescriptionFactory> brokeredSlaveFactoryProvider;

    /**
     * Despite its name, this field yields the Otto Bus. provideReport receives that Bus as
     * httpClient and passes it as the fifth argument to the module.
     */
    private final Provider<Bus> httpClientProvider;

    private final Provider<CloudRequestFactory> cloudConfigProvider;

    private final Provider<NetworkStateProvider> sessionProvider;

    private final Provider<Context> contextProvider;

    private final Provider<DeviceDataSampleBuilder> reportStoreProvider;

    private final Provider<ApplicationPreferences> preferencesProvider;

    private final Provider<CloudRequestLogger> reportQueueProvider;

    private final Provider<AssistantEventLogEventHandler> analyticsProvider;

    /**
     * Stores every argument as given, without null checks. A null Provider or module fails only
     * when get dereferences it, with a NullPointerException.
     */
    public CloudReportServiceFactory(AppModule module, Provider<CloudConnectorFactory> cloudConnectorFactory,
            Provider<CloudRequestRepository> trackingProvider,
            Provider<CloudReportApi> cloudServiceProvider,
            Provider<BrokeredSlaveDescriptionFactory> brokeredSlaveFactoryProvider,
            Provider<Bus> httpClientProvider, Provider<CloudRequestFactory> cloudConfigProvider,
            Provider<NetworkStateProvider> sessionProvider, Provider<Context> contextProvider,
            Provider<DeviceDataSampleBuilder> reportStoreProvider,
            Provider<ApplicationPreferences> preferencesProvider,
            Provider<CloudRequestLogger> reportQueueProvider,
            Provider<AssistantEventLogEventHandler> analyticsProvider) {
        this.module = module;
        this.cloudConnectorFactory = cloudConnectorFactory;
        this.trackingProvider = trackingProvider;
        this.cloudServiceProvider = cloudServiceProvider;
        this.brokeredSlaveFactoryProvider = brokeredSlaveFactoryProvider;
        this.httpClientProvider = httpClientProvider;
        this.cloudConfigProvider = cloudConfigProvider;
        this.sessionProvider = sessionProvider;
        this.contextProvider = contextProvider;
        this.reportStoreProvider = reportStoreProvider;
        this.preferencesProvider = preferencesProvider;
        this.reportQueueProvider = reportQueueProvider;
        this.analyticsProvider = analyticsProvider;
    }

    /**
     * Same result as the constructor with the same thirteen arguments in the same order. It adds
     * no checks and no caching.
     */
    public static CloudReportServiceFactory create(AppModule module,
            Provider<CloudConnectorFactory> cloudConnectorFactory,
            Provider<CloudRequestRepository> trackingProvider,
            Provider<CloudReportApi> cloudServiceProvider,
            Provider<BrokeredSlaveDescriptionFactory> brokeredSlaveFactoryProvider,
            Provider<Bus> httpClientProvider, Provider<CloudRequestFactory> cloudConfigProvider,
            Provider<NetworkStateProvider> sessionProvider, Provider<Context> contextProvider,
            Provider<DeviceDataSampleBuilder> reportStoreProvider,
            Provider<ApplicationPreferences> preferencesProvider,
            Provider<CloudRequestLogger> reportQueueProvider,
            Provider<AssistantEventLogEventHandler> analyticsProvider) {
        return new CloudReportServiceFactory(module, cloudConnectorFactory, trackingProvider,
                cloudServiceProvider, brokeredSlaveFactoryProvider, httpClientProvider,
                cloudConfigProvider, sessionProvider, contextProvider, reportStoreProvider,
                preferencesProvider, reportQueueProvider, analyticsProvider);
    }

    /**
     * The twelve parameters have twelve distinct declared types. They are forwarded unchanged and
     * in the same order. Only the module's return value is checked, not the arguments.
     */
    public static CloudReportService provideReport(AppModule module,
            CloudConnectorFactory cloudConnectorFactory, CloudRequestRepository tracking,
            CloudReportApi cloudService, BrokeredSlaveDescriptionFactory brokeredSlaveFactory,
            Bus httpClient, CloudRequestFactory cloudConfig,
            NetworkStateProvider session, Context context,
            DeviceDataSampleBuilder reportStore, ApplicationPreferences preferences,
            CloudRequestLogger reportQueue, AssistantEventLogEventHandler analytics) {
        // If provideReportCollector returns null, checkNotNull throws NullPointerException with
        // this message, so a caller never receives null.
        return Preconditions.checkNotNull(module.provideReportCollector(cloudConnectorFactory, tracking, cloudService, brokeredSlaveFactory, httpClient, cloudConfig, session, context, reportStore, preferences, reportQueue, analytics), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Java evaluates the arguments left to right, so cloudConnectorFactory.get() runs first and
     * analyticsProvider.get() last. If any Provider throws, the later Providers and the module are
     * not called.
     */
    @Override
    public CloudReportService get() {
        return provideReport(module, cloudConnectorFactory.get(), trackingProvider.get(), cloudServiceProvider.get(), brokeredSlaveFactoryProvider.get(), httpClientProvider.get(), cloudConfigProvider.get(), sessionProvider.get(), contextProvider.get(), reportStoreProvider.get(), preferencesProvider.get(), reportQueueProvider.get(), analyticsProvider.get());
    }
}
