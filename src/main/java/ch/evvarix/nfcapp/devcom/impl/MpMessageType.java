package ch.evvarix.nfcapp.devcom.impl;

/**
 * Frame types of the NFC MP tunnel (byte 2 of a frame), with the frame codec in MpFrameBuilder.
 * The codes and the frame layout are those of MpCommand.
 */
public enum MpMessageType {
    MP_COMMAND,
    GET_LAST_MP_ANSWER,
    MP_ANSWER,
    MP_ANSWER_DELAYED,
    MP_ANSWER_ERROR,
    PROTOCOL_ERROR,
    ;

    public static byte[] buildCommand(MpOperation operation, byte... params) {
        return MpFrameBuilder.encode(operation, params);
    }

    public static final class MpFrameBuilder {

        private MpFrameBuilder() {
        }

        public static byte[] encode(MpOperation operation, byte[] params) {
            return MpCommand.buildCommand(operation, params);
        }

        /**
         * A window that holds no frame yet (type byte of no known type) is still pending.
         */
        public static boolean isPending(byte[] frame) {
            return frame.length < 3 || frame[2] < 1 || frame[2] > values().length;
        }

        public static MpMessageType getMessageType(byte[] frame) {
            return valueOf(MpCommand.typeOf(frame).name());
        }

        public static byte[] getAnswerPayload(byte[] frame) {
            return MpCommand.extractAnswer(frame);
        }

        /**
         * MP error code of an MP_ANSWER_ERROR frame, and the status byte of any frame.
         */
        public static int getStatus(byte[] frame) {
            return MpCommand.getStatus(frame);
        }

        public static int getProtocolErrorCode(byte[] frame) {
            return MpCommand.getPayloadLength(frame);
        }

        /**
         * The GET_LAST_MP_ANSWER frame 00 04 02 01.
         */
        public static byte[] delayedAnswerRequest() {
            return new byte[]{0, 4, MpCommand.GET_LAST_MP_ANSWER.getCode(), 1};
        }

        /**
         * CRC-16/CCITT (polynomial 0x1021, start 0xFFFF) over the given bytes.
         */
        public static short calculateChecksum(byte[] data) {
            int crc = 0xFFFF;
            for (byte b : data) {
                crc ^= (b & 0xFF) << 8;
                for (int i = 0; i < 8; i++) {
                    crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
                }
            }
            return (short) crc;
        }
    }
}
