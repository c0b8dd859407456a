/*
 * IOException for failures in the basic MP protocol. A factory builds its message from a numeric
 * MP error code.
 */
package ch.evvarix.nfcapp.devcom.impl;

import java.io.IOException;

import kotlin.jvm.JvmStatic;

/*
 * Indicates that an error occurred on a basic level of the MP protocol.
 */
public final class MpProtocolException extends IOException {

    public static final MpProtocolException.Companion Companion = new MpProtocolException.Companion();

    public MpProtocolException(String msg) {
        super(msg);
    }

    @JvmStatic
    public static final MpProtocolException fromErrorCode(int mpErrorCode) {
        return Companion.fromErrorCode(mpErrorCode);
    }

    public static final class Companion {

        private Companion() {
        }

        @JvmStatic
        public final MpProtocolException fromErrorCode(int mpErrorCode) {
            String errorText = "MP protocol error. MP error code = " + mpErrorCode;
            // Only codes 1 and 17 get an added description, and any other code keeps just the
            // number. For example, 17 gives "MP protocol error. MP error code = 17 (Illegal block
            // number)".
            if (mpErrorCode != 1) {
                if (mpErrorCode == 17) {
                    errorText += " (Illegal block number)";
                }
            } else {
                errorText += " (MP answer timeout)";
            }
            return new MpProtocolException(errorText);
        }
    }
}
