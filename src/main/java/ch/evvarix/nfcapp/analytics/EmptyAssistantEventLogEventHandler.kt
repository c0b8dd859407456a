package ch.evvarix.nfcapp.analytics

/**
 * Handler that leaves every event to the default implementations of [AssistantEventLogEventHandler].
 */
class EmptyAssistantEventLogEventHandler : AssistantEventLogEventHandler
