package ch.evvarix.nfcapp.devcom.impl.panasonic;

import com.google.common.base.Preconditions;

import java.io.IOException;

public class PanasonicException extends IOException {

    /**
     * Status word of the failed tag command, or null if the error is not tied to a status word.
     */
    private final StatusWord status;

    /**
     * Package-private so that only tag status words get here. Passing OK throws
     * IllegalArgumentException, and a null status passes the check.
     */
    PanasonicException(StatusWord status) {
        super("Panasonic protocol error. Status = " + status);
        this.status = status;
        Preconditions.checkArgument(status != StatusWord.OK, "Status is OK, no reason to throw an exception");
    }

    public PanasonicException(String format) {
        super(format);
        this.status = null;
    }

    public StatusWord getStatus() {
        return status;
    }
}
