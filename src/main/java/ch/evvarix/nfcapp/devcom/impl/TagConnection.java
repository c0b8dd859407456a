/*
 * Abstraction over a connection to an NFC tag, with a shared NULL_TAG object that stands in when
 * no tag was received. NULL_TAG reports itself as not connected and as a null tag. It fails
 * connect, close and transceive with a TagIoException.
 */
package ch.evvarix.nfcapp.devcom.impl;

import com.google.common.base.CharMatcher;

import java.io.Closeable;

public interface TagConnection extends Closeable {

    /**
     * Matches the character '0'. TagConnections.isNullId uses it to spot ids made only of zeros.
     */
    CharMatcher zeroMatcher = CharMatcher.is('0');

    public static final TagConnection NULL_TAG = new TagConnection() {
        @Override
        public void setTimeout(int timeout) {
            // no actual connection exists, so there is no timeout to set
        }

        @Override
        public void connect() throws TagIoException {
            throw new TagIoException("No tag available/received. Connection not possible.");
        }

        @Override
        public String getTagId() {
            return "NULLTAG";
        }

        @Override
        public boolean isNullTag() {
            return true;
        }

        @Override
        public void close() {
            // Even closing fails here, so callers cannot close NULL_TAG without expecting an
            // exception.
            throw sneakyThrow(new TagIoException("No tag available/received. Connection not possible."));
        }

        @Override
        public byte[] transceive(byte[] data) {
            throw sneakyThrow(new TagIoException("No tag available/received. Connection not possible."));
        }

        @Override
        public boolean isConnected() {
            return false;
        }

        @Override
        public boolean isSameTag(TagConnection tag) {
            // Compares ids, so any tag that reports the id NULLTAG counts as the same tag.
            return TagConnections.isSameTag(this, tag);
        }

        // Throws a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    };

    void setTimeout(int timeout);

    void connect() throws TagIoException;

    String getTagId();

    boolean isNullTag();

    @Override
    void close();

    byte[] transceive(byte[] data);

    boolean isConnected();

    boolean isSameTag(TagConnection tag);

}
