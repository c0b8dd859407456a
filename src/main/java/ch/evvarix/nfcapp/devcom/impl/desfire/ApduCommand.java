/*
 * Builds command byte arrays. The builder starts with the instruction byte and appends single
 * bytes or arrays in call order, and build fixes the result into an ApduCommand.
 */
package ch.evvarix.nfcapp.devcom.impl.desfire;

import java.util.Arrays;

public final class ApduCommand {
    private final byte[] bytes;

    public static Builder builder(byte instruction) {
        return new Builder(instruction);
    }

    public ApduCommand(byte[] bytes) {
        // The bytes are copied on the way in and again on the way out, so neither the builder nor
        // callers can change a built command.
        this.bytes = Arrays.copyOf(bytes, bytes.length);
    }

    public byte[] toBytes() {
        return Arrays.copyOf(this.bytes, this.bytes.length);
    }

    public static final class Builder {
        private byte[] buffer;

        private Builder(byte instruction) {
            this.buffer = new byte[1];
            this.buffer[0] = instruction;
        }

        private void append(byte[] bytes) {
            // Each append allocates a new array sized for both parts and copies both in, so the
            // buffer is always exactly as long as the command.
            byte[] res = new byte[this.buffer.length + bytes.length];
            System.arraycopy(this.buffer, 0, res, 0, this.buffer.length);
            System.arraycopy(bytes, 0, res, this.buffer.length, bytes.length);
            this.buffer = res;
        }

        public Builder addByte(byte b) {
            this.append(new byte[]{b});
            return this;
        }

        public Builder addBytes(byte[] bytes) {
            this.append(bytes);
            return this;
        }

        public ApduCommand build() {
            return new ApduCommand(this.buffer);
        }
    }


}
