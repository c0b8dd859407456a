/*
 * Dagger-style factory that builds a CloudRequestLogger around an event handler. get asks the
 * provider on every call and returns a new logger each time. newInstance builds a logger straight
 * from a handler. create wraps a provider in a new factory.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CloudRequestLoggerFactory implements Factory<CloudRequestLogger> {

    private final Provider<AssistantEventLogEventHandler> eventHandlerProvider;

    public CloudRequestLoggerFactory(Provider<AssistantEventLogEventHandler> eventHandlerProvider) {
        this.eventHandlerProvider = eventHandlerProvider;
    }

    public static CloudRequestLoggerFactory create(Provider<AssistantEventLogEventHandler> eventHandlerProvider) {
        return new CloudRequestLoggerFactory(eventHandlerProvider);
    }

    public static CloudRequestLogger newInstance(AssistantEventLogEventHandler assistantEventLogEventHandler) {
        return new CloudRequestLogger(assistantEventLogEventHandler);
    }

    @Override
    public CloudRequestLogger get() {
        return newInstance(eventHandlerProvider.get());
    }
}
