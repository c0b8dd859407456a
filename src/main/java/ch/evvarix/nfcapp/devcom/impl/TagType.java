/*
 * Lists the tag kinds the code can tell apart, plus UNKNOWN.
 */
package ch.evvarix.nfcapp.devcom.impl;

public enum TagType {
    PANASONIC,
    AMS,
    NXP,
    NXP_DESFIRE,
    UNKNOWN
}
