/*
 * Exposes AssistantEventLogEventHandlerImpl as AssistantEventLogEventHandler for Dagger. get()
 * takes the implementation from handlerProvider and passes it through AppModule, which returns it
 * unchanged. The static helper turns a null into a NullPointerException carrying the given
 * message.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandlerImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AssistantEventLogEventHandlerFactory implements Factory<AssistantEventLogEventHandler> {
  private final AppModule module;

  private final Provider<AssistantEventLogEventHandlerImpl> handlerProvider;

  public AssistantEventLogEventHandlerFactory(AppModule module,
      Provider<AssistantEventLogEventHandlerImpl> handlerProvider) {
    this.module = module;
    this.handlerProvider = handlerProvider;
  }

  @Override
  public AssistantEventLogEventHandler get() {
    // Whether consumers of the interface share one handler depends only on handlerProvider; if it
    // yields a scoped instance, they all receive that same object.
    return provideAssistantEventLogEventHandler(module, handlerProvider.get());
  }

  public static AssistantEventLogEventHandlerFactory create(AppModule module,
      Provider<AssistantEventLogEventHandlerImpl> handlerProvider) {
    return new AssistantEventLogEventHandlerFactory(module, handlerProvider);
  }

  public static AssistantEventLogEventHandler provideAssistantEventLogEventHandler(AppModule instance,
      AssistantEventLogEventHandlerImpl eventHandler) {
    return Preconditions.checkNotNull(instance.provideAssistantEventLogEventHandler(eventHandler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
