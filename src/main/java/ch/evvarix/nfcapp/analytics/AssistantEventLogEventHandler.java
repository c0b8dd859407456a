/*
 * Callback interface for analytics moments: event start and outcome, device and cloud events,
 * configuration changes and errors. Every method has an empty default body, so an implementation
 * overrides only the callbacks it needs and any call it leaves alone does nothing. EMPTY_HANDLER
 * is one instance created when the interface is first initialised.
 */
package ch.evvarix.nfcapp.analytics;

import ch.evvarix.nfcapp.assistantlog.CloudEventLoggingSettings;
import ch.evvarix.nfcapp.devcom.impl.ConnectionState;
import ch.evvarix.nfcapp.devcom.impl.TagType;
import ch.evvarix.nfcapp.model.config.AppInstanceId;
import ch.evvarix.nfcapp.model.config.Configuration;

import java.util.Date;

import kotlin.jvm.internal.DefaultConstructorMarker;

public interface AssistantEventLogEventHandler {
	/**
	 * The defaults ignore all their arguments, so any null-handling rules come only from
	 * implementations that override these methods.
	 */
	default void onCloudEvent(String payload, String eventType, String requestState, int sync, AppInstanceId userId, String cloudDeviceSerialNumber, CloudEventLoggingSettings.CloudEventContext context) {
	}

	default void onConfigurationChanged(boolean enable, Configuration configuration, CloudEventLoggingSettings.CloudEventContext context) {
	}

	default void onConfigurationLoaded(Configuration configuration, CloudEventLoggingSettings.CloudEventContext context) {
	}

	default void onConfigurationRead(Configuration configuration, CloudEventLoggingSettings.CloudEventContext context) {
	}

	default void onDeviceEvent(AssistantEventLogEntry.EventId eventId, String payload, String eventType, int sync, AppInstanceId userId, String cloudDeviceSerialNumber, CloudEventLoggingSettings.CloudEventContext context) {
	}

	default void onDeviceEventComplete(Configuration configuration, ConnectionState connectionState, Date startTime, long duration, AssistantEventLogEntry.EventId eventId, TagType tagType, CloudEventLoggingSettings.CloudEventContext context) {
	}

	default void onDeviceEventFailed(Configuration configuration, Exception e, ConnectionState connectionState, Date startTime, long duration, AssistantEventLogEntry.EventId eventId, TagType tagType, CloudEventLoggingSettings.CloudEventContext context) {
	}

	default void onError(Throwable e) {
	}

	default void onEventError(AssistantEventLogEntry.EventId eventId, Throwable e) {
	}

	default void onEventReported(AssistantEventLogEntry.EventId eventId, String payload, String eventType, Configuration configuration, CloudEventLoggingSettings.CloudEventContext context) {
	}

	default void onEventStart(Configuration configuration, Date startTime, AssistantEventLogEntry.EventId eventId) {
	}

	default void onEventStarted(AssistantEventLogEntry.EventId eventId, String payload, String eventType, int sync, Configuration configuration, CloudEventLoggingSettings.CloudEventContext context) {
	}

	/**
	 * Constant holding an instance with no fields or methods, created through the marker
	 * constructor with null.
	 */
	Companion Companion = new Companion(null);
	/**
	 * Interface fields are implicitly public static final, so this one instance is shared by every
	 * caller.
	 */
	AssistantEventLogEventHandler EMPTY_HANDLER = new EmptyAssistantEventLogEventHandler();

	final class Companion {
		private Companion() {
		}

		/**
		 * The marker argument is ignored; passing null, as the constant above does, just runs the
		 * private constructor.
		 */
		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}
}
