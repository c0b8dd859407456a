/*
 * Dagger Factory that builds a CloudRequestExecutorDelegate through
 * AppModule.provideCloudRequestExecutorDelegate. It holds eight providers, resolves all of them on
 * every get, and passes the results by position in the module method's order. That order is event
 * bus, network state, repository, connector factory, executor service, policy, upload scheduler
 * and event log handler. create returns a new factory, and the static method builds the delegate
 * from instances the caller already holds. Every path rejects a null result with
 * NullPointerException.
 */
package ch.evvarix.nfcapp.di.wiring;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.NetworkStateProvider;
import ch.evvarix.nfcapp.cloud.RequestPolicy;
import ch.evvarix.nfcapp.cloud.impl.BackgroundUploadScheduler;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestExecutorDelegate;
import ch.evvarix.nfcapp.clouddb.CloudRequestRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

public final class ProvideCloudRequestExecutorDelegateFactory implements Factory<CloudRequestExecutorDelegate> {
  private final AppModule module;

  /**
   * Yields the otto Bus, which is passed first as the event bus.
   */
  private final Provider<com.squareup.otto.Bus> dispatcherProvider;

  /**
   * Despite its name, this provider yields the NetworkStateProvider, which is the second argument.
   */
  private final Provider<NetworkStateProvider> requestBuilderProvider;

  /**
   * Yields the CloudRequestRepository, which is the third argument.
   */
  private final Provider<CloudRequestRepository> transportProvider;

  /**
   * Yields the CloudConnectorFactory, which is the fourth argument.
   */
  private final Provider<CloudConnectorFactory> connectorFactoryProvider;

  /**
   * Yields the ExecutorService, which is passed fifth.
   */
  private final Provider<ExecutorService> executorProvider;

  /**
   * Yields the single RequestPolicy. The module wraps it in a one-element list before handing it
   * to the delegate.
   */
  private final Provider<RequestPolicy> requestQueueProvider;

  /**
   * Yields the BackgroundUploadScheduler, which is the seventh argument.
   */
  private final Provider<BackgroundUploadScheduler> uploadSchedulerProvider;

  /**
   * Yields the AssistantEventLogEventHandler, which is the last argument.
   */
  private final Provider<AssistantEventLogEventHandler> analyticsProvider;

  public ProvideCloudRequestExecutorDelegateFactory(AppModule module,
      Provider<com.squareup.otto.Bus> dispatcherProvider,
      Provider<NetworkStateProvider> requestBuilderProvider,
      Provider<CloudRequestRepository> transportProvider,
      Provider<CloudConnectorFactory> connectorFactoryProvider,
      Provider<ExecutorService> executorProvider,
      Provider<RequestPolicy> requestQueueProvider,
      Provider<BackgroundUploadScheduler> uploadSchedulerProvider,
      Provider<AssistantEventLogEventHandler> analyticsProvider) {
    this.module = module;
    this.dispatcherProvider = dispatcherProvider;
    this.requestBuilderProvider = requestBuilderProvider;
    this.transportProvider = transportProvider;
    this.connectorFactoryProvider = connectorFactoryProvider;
    this.executorProvider = executorProvider;
    this.requestQueueProvider = requestQueueProvider;
    this.uploadSchedulerProvider = uploadSchedulerProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public CloudRequestExecutorDelegate get() {
    // All eight parameter types are distinct, so a swapped argument here fails to compile rather
    // than silently passing the wrong object. Each get builds a new delegate from freshly resolved
    // dependencies.
    return Preconditions.checkNotNull(module.provideCloudRequestExecutorDelegate(dispatcherProvider.get(), requestBuilderProvider.get(), transportProvider.get(), connectorFactoryProvider.get(), executorProvider.get(), requestQueueProvider.get(), uploadSchedulerProvider.get(), analyticsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Equivalent to the constructor and takes the same nine arguments in the same order.
   */
  public static ProvideCloudRequestExecutorDelegateFactory create(AppModule module,
      Provider<com.squareup.otto.Bus> dispatcherProvider,
      Provider<NetworkStateProvider> requestBuilderProvider,
      Provider<CloudRequestRepository> transportProvider,
      Provider<CloudConnectorFactory> connectorFactoryProvider,
      Provider<ExecutorService> executorProvider,
      Provider<RequestPolicy> requestQueueProvider,
      Provider<BackgroundUploadScheduler> uploadSchedulerProvider,
      Provider<AssistantEventLogEventHandler> analyticsProvider) {
    return new ProvideCloudRequestExecutorDelegateFactory(module, dispatcherProvider, requestBuilderProvider, transportProvider, connectorFactoryProvider, executorProvider, requestQueueProvider, uploadSchedulerProvider, analyticsProvider);
  }

  /**
   * Static path for callers that already hold the eight instances. The module still wraps the one
   * RequestPolicy into a list and rejects a null delegate.
   */
  public static CloudRequestExecutorDelegate provideCloudRequestExecutorDelegate(AppModule instance,
      com.squareup.otto.Bus eventBus, NetworkStateProvider networkStateProvider,
      CloudRequestRepository cloudRequestRepository, CloudConnectorFactory cloudConnectorFactory,
      ExecutorService executorService, RequestPolicy requestPolicy,
      BackgroundUploadScheduler backgroundUploadScheduler,
      AssistantEventLogEventHandler eventLogEventHandler) {
    return Preconditions.checkNotNull(instance.provideCloudRequestExecutorDelegate(eventBus, networkStateProvider, cloudRequestRepository, cloudConnectorFactory, executorService, requestPolicy, backgroundUploadScheduler, eventLogEventHandler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
