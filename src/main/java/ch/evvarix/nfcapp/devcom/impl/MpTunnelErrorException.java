/*
 * Represents errors reported by the MP tunnel as IOExceptions that carry a numeric code.
 * fromErrorCode gives codes 1 to 6 a fixed description, with code 1 mapped to the
 * PendingAnswerException subtype. Any other code gets no description. unsupportedAnswer builds an
 * exception for an unexpected answer type, with code -1. The static helpers delegate to one shared
 * factory whose constructor is private, so FACTORY is its only instance. MpBusConnector treats
 * code 6 as a locked device.
 */
package ch.evvarix.nfcapp.devcom.impl;

import android.annotation.SuppressLint;

import java.io.IOException;

public class MpTunnelErrorException extends IOException {

    public static final MpTunnelExceptionFactory FACTORY = new MpTunnelExceptionFactory();

    private final int errorCode;

    @SuppressLint("DefaultLocale")
    public MpTunnelErrorException(int errorCode, String description) {
        // Example: code 3 gives "MP-Tunnel error. Error code = 3 (Packet length mismatch. ...)"; a
        // null description leaves a trailing space after the code.
        super("MP-Tunnel error. Error code = " + errorCode + ' ' + (description != null ? description : ""));
        this.errorCode = errorCode;
    }

    public MpTunnelErrorException(String unknownAckMessage) {
        super(unknownAckMessage);
        // -1 marks an exception that did not come from a tunnel error code, so checks for a
        // specific code such as 6 do not match it.
        this.errorCode = -1;
    }

    public static final MpTunnelErrorException fromErrorCode(int errorCode) {
        return FACTORY.fromErrorCode(errorCode);
    }

    public static final MpTunnelErrorException unsupportedAnswer(MpCommand unsupportedAnswerType) {
        return FACTORY.unsupportedAnswer(unsupportedAnswerType);
    }

    public final int getErrorCode() {
        return errorCode;
    }

    /**
     * Sending command Exception, because an MP Answer is pending.
     */
    public static final class PendingAnswerException extends MpTunnelErrorException {

        public PendingAnswerException() {
            super(1, "(Sending command is not possible because MP Answer is pending.)");
        }
    }

    public static final class MpTunnelExceptionFactory {

        private MpTunnelExceptionFactory() {
        }

        public final MpTunnelErrorException fromErrorCode(int errorCode) {
            switch (errorCode) {
                case 1:
                    return new PendingAnswerException();
                case 2:
                    return new MpTunnelErrorException(errorCode, "(Cannot get MP answer, because no MP Answer is pending.)");
                case 3:
                    return new MpTunnelErrorException(
                            errorCode,
                            "(Packet length mismatch. Length does not match the received number of bytes.)");
                case 4:
                    return new MpTunnelErrorException(errorCode, "(Unknown Evvarix NFC command code.)");
                case 5:
                    return new MpTunnelErrorException(
                            errorCode,
                            "(DisplayParameter error. "
                                    + "Possible reasons: Not enough or too many parameters; Wrong parameter values.)");
                case 6:
                    return new MpTunnelErrorException(errorCode, "(Tunnel mode disabled.");
                // Codes outside 1 to 6, including 0 and negative values, keep their number but get
                // no description.
                default:
                    return new MpTunnelErrorException(errorCode, null);
            }
        }

        public final MpTunnelErrorException unsupportedAnswer(MpCommand unsupportedAnswerType) {
            return new MpTunnelErrorException("Unsupported AnswerType: " + unsupportedAnswerType);
        }

        public final MpTunnelErrorException unsupportedAnswer(MpMessageType unsupportedAnswerType) {
            return new MpTunnelErrorException("Unsupported AnswerType: " + unsupportedAnswerType);
        }
    }
}
