package ch.evvarix.nfcapp.analytics;

import android.content.Context;

import ch.evvarix.nfcapp.application.AppVersionProvider;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Dagger factory: each get() resolves all three providers and builds a new handler. No instance is
 * kept.
 */
public final class AssistantEventLogEventHandlerImpl_Factory implements Factory<AssistantEventLogEventHandlerImpl> {
  private final Provider<AnalyticsPublisher> publisherProvider;

  /**
   * Despite its name, this supplies an AppVersionProvider, passed as the second constructor
   * argument.
   */
  private final Provider<AppVersionProvider> applicationProvider;

  private final Provider<Context> contextProvider;

  public AssistantEventLogEventHandlerImpl_Factory(Provider<AnalyticsPublisher> publisherProvider,
      Provider<AppVersionProvider> applicationProvider, Provider<Context> contextProvider) {
    this.publisherProvider = publisherProvider;
    this.applicationProvider = applicationProvider;
    this.contextProvider = contextProvider;
  }

  public static AssistantEventLogEventHandlerImpl_Factory create(
      Provider<AnalyticsPublisher> publisherProvider, Provider<AppVersionProvider> applicationProvider,
      Provider<Context> contextProvider) {
    return new AssistantEventLogEventHandlerImpl_Factory(publisherProvider, applicationProvider, contextProvider);
  }

  /**
   * Argument order follows the handler constructor: publisher, version provider, context.
   */
  public static AssistantEventLogEventHandlerImpl newInstance(AnalyticsPublisher publisher,
      AppVersionProvider application, Context context) {
    return new AssistantEventLogEventHandlerImpl(publisher, application, context);
  }

  @Override
  public AssistantEventLogEventHandlerImpl get() {
    return newInstance(publisherProvider.get(), applicationProvider.get(), contextProvider.get());
  }
}
