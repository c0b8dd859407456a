/*
 * Static helpers that take a handler as first argument and guard the non-null parameters of a
 * handler call; a call either returns normally or throws NullPointerException naming the first
 * null argument it checks. Several parameter lists match handler callbacks, for example
 * checkFailureEvent matches onDeviceEventFailed and checkSuccessEvent matches
 * onDeviceEventComplete. Primitive int, long and boolean parameters are never checked, since they
 * cannot be null.
 */
package ch.evvarix.nfcapp.analytics;

import ch.evvarix.nfcapp.assistantlog.CloudEventLoggingSettings;
import ch.evvarix.nfcapp.devcom.impl.ConnectionState;
import ch.evvarix.nfcapp.devcom.impl.TagType;
import ch.evvarix.nfcapp.model.config.AppInstanceId;
import ch.evvarix.nfcapp.model.config.Configuration;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

/**
 * Each body consists only of Intrinsics.checkNotNullParameter calls on some arguments. The receiver is never used, and
 * nothing is returned or logged. Parameters not passed to those calls, such as configuration in
 * checkStart, are not looked at.
 */
public final class AssistantEventLogKt {
	/**
	 * startTime is checked before eventId, so with both null the exception names startTime.
	 */
	public static final void checkStart(AssistantEventLogEventHandler $this$checkStart,
			Configuration configuration, Date startTime, AssistantEventLogEntry.EventId eventId) {
		Intrinsics.checkNotNullParameter(startTime, "startTime");
		Intrinsics.checkNotNullParameter(eventId, "eventId");
	}

	/**
	 * Only the throwable is required.
	 */
	public static final void checkError(AssistantEventLogEventHandler $this$checkError, Throwable e) {
		Intrinsics.checkNotNullParameter(e, "e");
	}

	/**
	 * eventId is checked first; with both arguments null the exception names eventId.
	 */
	public static final void checkErrorEvent(AssistantEventLogEventHandler $this$checkErrorEvent,
			AssistantEventLogEntry.EventId eventId, Throwable e) {
		Intrinsics.checkNotNullParameter(eventId, "eventId");
		Intrinsics.checkNotNullParameter(e, "e");
	}

	/**
	 * The int and context are not checked, so a null context passes; configuration is required
	 * here, unlike in checkFailureEvent.
	 */
	public static final void checkEventPayload(AssistantEventLogEventHandler $this$checkEventPayload,
			AssistantEventLogEntry.EventId eventId, String payload, String eventType,
			int identifierWichHighLevel, Configuration configuration,
			CloudEventLoggingSettings.CloudEventContext context) {
		Intrinsics.checkNotNullParameter(eventId, "eventId");
		Intrinsics.checkNotNullParameter(payload, "payload");
		Intrinsics.checkNotNullParameter(eventType, "eventType");
		Intrinsics.checkNotNullParameter(configuration, "configuration");
	}

	/**
	 * appInstanceId and context may be null; the serial number must not be null, though an empty
	 * string passes.
	 */
	public static final void checkCloudEvent(AssistantEventLogEventHandler $this$checkCloudEvent,
			AssistantEventLogEntry.EventId eventId, String payload, String eventType,
			int identifierWichHighLevel, AppInstanceId appInstanceId, String cloudDeviceSerialNumber,
			CloudEventLoggingSettings.CloudEventContext context) {
		Intrinsics.checkNotNullParameter(eventId, "eventId");
		Intrinsics.checkNotNullParameter(payload, "payload");
		Intrinsics.checkNotNullParameter(eventType, "eventType");
		Intrinsics.checkNotNullParameter(cloudDeviceSerialNumber, "cloudDeviceSerialNumber");
	}

	/**
	 * Same required set as checkEventPayload without the int; context may be null.
	 */
	public static final void checkConfigEvent(AssistantEventLogEventHandler $this$checkConfigEvent,
			AssistantEventLogEntry.EventId eventId, String payload, String eventType,
			Configuration configuration, CloudEventLoggingSettings.CloudEventContext context) {
		Intrinsics.checkNotNullParameter(eventId, "eventId");
		Intrinsics.checkNotNullParameter(payload, "payload");
		Intrinsics.checkNotNullParameter(eventType, "eventType");
		Intrinsics.checkNotNullParameter(configuration, "configuration");
	}

	/**
	 * Takes no event id; requestState and the serial number are required, while appInstanceId and
	 * context are not.
	 */
	public static final void checkRequestEvent(AssistantEventLogEventHandler $this$checkRequestEvent, String payload,
			String eventType, String requestState, int identifierWichHighLevel,
			AppInstanceId appInstanceId, String cloudDeviceSerialNumber,
			CloudEventLoggingSettings.CloudEventContext context) {
		Intrinsics.checkNotNullParameter(payload, "payload");
		Intrinsics.checkNotNullParameter(eventType, "eventType");
		Intrinsics.checkNotNullParameter(requestState, "requestState");
		Intrinsics.checkNotNullParameter(cloudDeviceSerialNumber, "cloudDeviceSerialNumber");
	}

	/**
	 * Only eventId is required, so a failure may pass with a null exception, configuration,
	 * connection state, start time, tag type or context.
	 */
	public static final void checkFailureEvent(AssistantEventLogEventHandler $this$checkFailureEvent,
			Configuration configuration, Exception e, ConnectionState connectionState, Date startTime,
			long duration, AssistantEventLogEntry.EventId eventId, TagType tagType,
			CloudEventLoggingSettings.CloudEventContext context) {
		Intrinsics.checkNotNullParameter(eventId, "eventId");
	}

	/**
	 * Same single check as checkFailureEvent, so configuration, connection state, start time, tag
	 * type and context may all be null.
	 */
	public static final void checkSuccessEvent(AssistantEventLogEventHandler $this$checkSuccessEvent,
			Configuration configuration, ConnectionState connectionState, Date startTime, long duration,
			AssistantEventLogEntry.EventId eventId, TagType tagType,
			CloudEventLoggingSettings.CloudEventContext context) {
		Intrinsics.checkNotNullParameter(eventId, "eventId");
	}

	/**
	 * This and the next two functions make identical checks and are the only ones here that
	 * require context; the boolean in checkConfigurationFlag is never examined.
	 */
	public static final void checkConfiguration(AssistantEventLogEventHandler $this$checkConfiguration,
			Configuration configuration, CloudEventLoggingSettings.CloudEventContext context) {
		Intrinsics.checkNotNullParameter(configuration, "configuration");
		Intrinsics.checkNotNullParameter(context, "context");
	}

	public static final void checkConfigurationFlag(AssistantEventLogEventHandler $this$checkConfigurationFlag,
			boolean debugMode, Configuration configuration,
			CloudEventLoggingSettings.CloudEventContext context) {
		Intrinsics.checkNotNullParameter(configuration, "configuration");
		Intrinsics.checkNotNullParameter(context, "context");
	}

	public static final void checkContext(AssistantEventLogEventHandler $this$checkContext,
			Configuration configuration, CloudEventLoggingSettings.CloudEventContext context) {
		Intrinsics.checkNotNullParameter(configuration, "configuration");
		Intrinsics.checkNotNullParameter(context, "context");
	}
}
