/*
 * The possible cloud service states, from unknown through maintenance to incident.
 */
package ch.evvarix.nfcapp.cloud;

public enum CloudStatusLevel {
    UNKNOWN, UP, UPCOMING_MAINTENANCE, CURRENT_MAINTENANCE, INCIDENT
}
