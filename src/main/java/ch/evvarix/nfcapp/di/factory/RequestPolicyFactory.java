/*
 * Fetches a CloudRequestQueuePolicy from its provider and passes it to
 * AppModule.provideCloudSinkBase, returning the result as a RequestPolicy once it is checked for
 * null. get() resolves the input and the static helper makes the module call; nothing is cached
 * between calls.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.cloud.RequestPolicy;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestQueuePolicy;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Produces RequestPolicy from a CloudRequestQueuePolicy through
 * AppModule.provideCloudSinkBase. CloudRequestQueuePolicyFactory produces the policy type.
 */
public final class RequestPolicyFactory implements Factory<RequestPolicy> {
  private final AppModule module;

  /**
   * Queried once on every get() call.
   */
  private final Provider<CloudRequestQueuePolicy> sessionProvider;

  public RequestPolicyFactory(
      AppModule module, Provider<CloudRequestQueuePolicy> sessionProvider) {
    this.module = module;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public RequestPolicy get() {
    return proxyProvideCloudSession(module, sessionProvider.get());
  }

  public static RequestPolicyFactory create(
      AppModule module, Provider<CloudRequestQueuePolicy> sessionProvider) {
    return new RequestPolicyFactory(module, sessionProvider);
  }

  /**
   * Takes the policy already resolved, so it needs no provider; the module method it calls is
   * provideCloudSinkBase.
   */
  public static RequestPolicy proxyProvideCloudSession(
      AppModule instance, CloudRequestQueuePolicy session) {
    // A null result throws NullPointerException with the message below.
    return Preconditions.checkNotNull(
        instance.provideCloudSinkBase(session),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
