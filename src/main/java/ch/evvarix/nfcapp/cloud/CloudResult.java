package ch.evvarix.nfcapp.cloud;

/**
 * The value of a cloud call, null on failure; flagged when the cloud was not available.
 */
public final class CloudResult<T> {

    private final T value;
    private final boolean flagged;

    public CloudResult(T value) {
        this(value, false);
    }

    public CloudResult(T value, boolean flagged) {
        this.value = value;
        this.flagged = flagged;
    }

    public T getValue() {
        return value;
    }

    public boolean isFlagged() {
        return flagged;
    }
}
