/*
 * Role-check outcomes; ActivationStep maps YES, YES_OR_PROBABLY_YES, NO and UNKNOWN to different
 * next states.
 */
package ch.evvarix.nfcapp.ui.activities.mid;

public enum MidRoleAnswer {
    YES,
    YES_OR_PROBABLY_YES,
    NO,
    UNKNOWN,
}
