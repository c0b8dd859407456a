/*
 * Four lock states of a device. OPEN and LOCKED count as accessible, and every state except
 * UNKNOWN counts as known.
 */
package ch.evvarix.nfcapp.devcom.impl;

public enum LockState {
    OPEN,
    LOCKED,
    OFFLINE,
    UNKNOWN;

    public boolean isKnown() {
        return this != UNKNOWN;
    }

    public boolean isOpen() {
        return this == OPEN;
    }

    public boolean isAccessible() {
        return this == OPEN || this == LOCKED;
    }
}
