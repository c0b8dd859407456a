/*
 * Two activation modes: one without MID and one with MID.
 */
package ch.evvarix.nfcapp.ui.activities.mid;

public enum ActivationMode {
    NON_MID,
    MID,
}
