/*
 * Value object pairing a SyncState with an integer level, which defaults to 0. Equality and
 * hashing use both fields.
 */
package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.e.SyncState;

import java.util.Objects;

public class StatusInfo {

    private final SyncState status;
    private final int level;

    public SyncState getStatus() {
        return status;
    }

    public StatusInfo(SyncState status) {
        this(status, 0);
    }

    public StatusInfo(SyncState status, int level) {
        this.status = status;
        this.level = level;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The classes are compared exactly, so an instance of a subclass never equals a
        // StatusInfo, even with the same fields.
        if (o == null || StatusInfo.class != o.getClass()) return false;
        StatusInfo that = (StatusInfo) o;

        return level == that.level &&
                status == that.status;
    }

    @Override
    public int hashCode() {
        return Objects.hash(status, level);
    }
}
