/*
 * Assembles the CloudReportApi value. get() pulls three inputs from providers and passes them,
 * with the module, to a static method. That method calls provideCloudRequestExecutor and throws a
 * NullPointerException if it returns null. Each get() repeats the whole sequence, because nothing
 * is stored between calls.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.cloud.CloudReportApi;
import ch.evvarix.nfcapp.cloud.impl.CloudGuard;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestExecutorDelegate;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds CloudReportApi through AppModule.provideCloudRequestExecutor from a request delegate, a
 * CloudGuard and the Bus value.
 */
public final class CloudReportApiFactory implements Factory<CloudReportApi> {
  /**
   * Module instance whose provideCloudRequestExecutor builds the result; it is fixed at
   * construction.
   */
  private final AppModule module;

  private final Provider<CloudRequestExecutorDelegate> cloudRequestDelegateProvider;

  /**
   * Supplies the CloudGuard that the module receives as its second argument.
   */
  private final Provider<CloudGuard> clientProvider;

  /**
   * Supplies the Bus that the module receives as its third argument.
   */
  private final Provider<Bus> networkMonitorProvider;

  public CloudReportApiFactory(
      AppModule module,
      Provider<CloudRequestExecutorDelegate> cloudRequestDelegateProvider,
      Provider<CloudGuard> clientProvider,
      Provider<Bus> networkMonitorProvider) {
    this.module = module;
    this.cloudRequestDelegateProvider = cloudRequestDelegateProvider;
    this.clientProvider = clientProvider;
    this.networkMonitorProvider = networkMonitorProvider;
  }

  @Override
  public CloudReportApi get() {
    // Providers run in argument order: delegate, then guard, then Bus. An exception from one
    // leaves the later ones unfetched and the module uncalled.
    return proxyProvideCloudRequestExecutor(
        module,
        cloudRequestDelegateProvider.get(),
        clientProvider.get(),
        networkMonitorProvider.get());
  }

  /**
   * Builds a factory around the given module and providers; no provider is called until get()
   * runs.
   */
  public static CloudReportApiFactory create(
      AppModule module,
      Provider<CloudRequestExecutorDelegate> cloudRequestDelegateProvider,
      Provider<CloudGuard> clientProvider,
      Provider<Bus> networkMonitorProvider) {
    return new CloudReportApiFactory(
        module, cloudRequestDelegateProvider, clientProvider, networkMonitorProvider);
  }

  public static CloudReportApi proxyProvideCloudRequestExecutor(
      AppModule instance,
      CloudRequestExecutorDelegate cloudRequestDelegate,
      CloudGuard client,
      Bus networkMonitor) {
    // Throws a NullPointerException with the message below when the module returns null.
    return Preconditions.checkNotNull(
        instance.provideCloudRequestExecutor(cloudRequestDelegate, client, networkMonitor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
