/*
 * Dagger members injector that sets the eventLog field of DatabaseCipherSetup. The provider is
 * queried on each injectMembers call, and injectEventLog lets callers set the field directly.
 */
package ch.evvarix.nfcapp.clouddb;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EventLogEntryInjector implements MembersInjector<DatabaseCipherSetup> {
    private final Provider<AssistantEventLogEventHandler> eventLogProvider;

    public EventLogEntryInjector(Provider<AssistantEventLogEventHandler> eventLogProvider) {
        this.eventLogProvider = eventLogProvider;
    }

    @Override
    public void injectMembers(DatabaseCipherSetup instance) {
        injectEventLog(instance, eventLogProvider.get());
    }

    public static void injectEventLog(DatabaseCipherSetup instance, AssistantEventLogEventHandler eventLog) {
        instance.eventLog = eventLog;
    }
}
