/*
 * Tells setPropertyValue whether a changed value turns the dirty flag on or whether the flag is
 * cleared.
 */
package ch.evvarix.nfcapp.model.config.impl;

public enum DirtyFlagMode {
    SET_DIRTY_FLAG_IF_CHANGED,
    CLEAR_DIRTY_FLAG_IF_SET
}
