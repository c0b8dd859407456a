/*
 * Dagger factory that builds LogoutEventHandler from two providers. create wraps the providers.
 * Each call to get pulls a Bus and a log handler from them and hands both to newInstance, which
 * calls the constructor directly. Because the constructor subscribes to the bus, every get call
 * registers another subscriber on the bus it receives.
 */
package ch.evvarix.nfcapp.cloud.auth0;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;

import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LogoutEventHandler_Factory implements Factory<LogoutEventHandler> {

    private final Provider<Bus> eventBusProvider;
    private final Provider<AssistantEventLogEventHandler> logEventHandlerProvider;

    public LogoutEventHandler_Factory(Provider<Bus> eventBusProvider, Provider<AssistantEventLogEventHandler>
            logEventHandlerProvider) {
        this.eventBusProvider = eventBusProvider;
        this.logEventHandlerProvider = logEventHandlerProvider;
    }

    public static LogoutEventHandler_Factory create(Provider<Bus> eventBusProvider, Provider<AssistantEventLogEventHandler>
            logEventHandlerProvider) {
        return new LogoutEventHandler_Factory(eventBusProvider, logEventHandlerProvider);
    }

    /**
     * Bypasses the providers but still runs the constructor, so the same bus registration happens
     * as through get.
     */
    public static LogoutEventHandler newInstance(Bus eventBus, AssistantEventLogEventHandler logEventHandler) {
        return new LogoutEventHandler(eventBus, logEventHandler);
    }

    @Override
    public LogoutEventHandler get() {
        return newInstance(
                eventBusProvider.get(),
                logEventHandlerProvider.get()
        );
    }
}
