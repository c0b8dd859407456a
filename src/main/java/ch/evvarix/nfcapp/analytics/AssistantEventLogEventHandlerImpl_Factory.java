/*
 * Dagger factory for AssistantEventLogEventHandlerImpl that holds providers for the publisher, the
 * app version provider and an Android Context. create only stores them; get resolves all three and
 * passes them to newInstance, which calls the constructor in the same argument order.
 */
package ch.evvarix.nfcapp.analytics;

import android.content.Context;

import ch.evvarix.nfcapp.application.AppVersionProvider;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class AssistantEventLogEventHandlerImpl_Factory implements Factory<AssistantEventLogEventHandlerImpl> {
  private final Provider<AnalyticsPublisher> publisherProvider;

  private final Provider<AppVersionProvider> appVersionProvider;

  private final Provider<Context> contextProvider;

  public AssistantEventLogEventHandlerImpl_Factory(Provider<AnalyticsPublisher> publisherProvider,
      Provider<AppVersionProvider> appVersionProvider, Provider<Context> contextProvider) {
    this.publisherProvider = publisherProvider;
    this.appVersionProvider = appVersionProvider;
    this.contextProvider = contextProvider;
  }

  public static AssistantEventLogEventHandlerImpl_Factory create(
      Provider<AnalyticsPublisher> publisherProvider, Provider<AppVersionProvider> appVersionProvider,
      Provider<Context> contextProvider) {
    return new AssistantEventLogEventHandlerImpl_Factory(publisherProvider, appVersionProvider, contextProvider);
  }

  /**
   * Builds a handler directly for callers that already hold the three dependencies, without going
   * through providers.
   */
  public static AssistantEventLogEventHandlerImpl newInstance(AnalyticsPublisher publisher,
      AppVersionProvider appVersionProvider, Context context) {
    return new AssistantEventLogEventHandlerImpl(publisher, appVersionProvider, context);
  }

  @Override
  public AssistantEventLogEventHandlerImpl get() {
    // Resolves each provider on every call, and newInstance always constructs, so each get returns
    // a new handler.
    return newInstance(publisherProvider.get(), appVersionProvider.get(), contextProvider.get());
  }
}
