/*
 * The two operations the reset-and-restart screen can perform: restart or reset.
 */
package ch.evvarix.nfcapp.ui.activities.resetandrestart;

public enum RestartAction {
    RESTART,
    RESET
}
