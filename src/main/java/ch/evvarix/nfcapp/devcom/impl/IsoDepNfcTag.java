/*
 * Wraps an Android IsoDep link as a TagConnection. connect, close, isConnected and setTimeout pass
 * straight through to it, while transceive adds hex logging, a connection check and a bounded
 * retry. The IOException from connect is wrapped as a declared TagIoException. close and
 * transceive raise TagIoException or TagNotConnectedException through rethrow without declaring
 * them. Tag identity and null-tag checks are handed to TagConnections, which receives this wrapper
 * and its stored id.
 */
package ch.evvarix.nfcapp.devcom.impl;

import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import ch.ergon.android.util.AppLog.TaggedLogger;

import com.google.common.io.BaseEncoding;
import com.google.common.util.concurrent.Uninterruptibles;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * {@link TagConnection} which encapsulates a {@link IsoDep} NFC tag.
 */
public class IsoDepNfcTag implements TagConnection {
    private static final TaggedLogger log = new TaggedLogger(IsoDepNfcTag.class);

    private final IsoDep isoDep;
    private final String tagId;

    /**
     * @param isoDep IsoDep nfc tag to send data to
     * @param tagId An id representing the tag
     */
    public IsoDepNfcTag(IsoDep isoDep, String tagId) {
        this.tagId = tagId;
        this.isoDep = isoDep;
    }

    @Override
    public void setTimeout(final int timeout) {
        isoDep.setTimeout(timeout);
    }

    @Override
    public void connect() throws TagIoException {
        try {
            log.debug("NFC tag %s: Connecting", isoDep.hashCode());
            isoDep.connect();
        } catch (IOException ex) {
            throw new TagIoException(ex);
        }
    }

    @Override
    public String getTagId() {
        return tagId;
    }

    @Override
    public boolean isNullTag() {
        return TagConnections.isNullId(this);
    }

    @Override
    public void close() {
        try {
            isoDep.close();
            log.debug("NFC tag %s: Closed ", isoDep.hashCode());
        } catch (IOException e) {
            throw rethrow(new TagIoException(e));
        }
    }

    @Override
    public byte[] transceive(byte[] bytes) {
        // The command is hex-encoded for the log before the connection check, so commands sent to
        // a disconnected tag are logged too. The hash code of the IsoDep object serves as the tag
        // label in every log line.
        log.debug("NFC tag %s: transceive cmd: " + BaseEncoding.base16().encode(bytes), isoDep.hashCode());
        // Failing fast here means a call made before connect (or after close) never reaches the
        // retry loop and does not trigger the close below.
        if (!isConnected()) {
            throw rethrow(new TagNotConnectedException("Tag is not connected"));
        }
        // Up to 5 attempts in total, counting the first try.
        final int maxErrorRetry = 5;
        Exception lastError = null;
        for (int errorCount = 0; errorCount < maxErrorRetry; errorCount++) {
            try {
                final byte[] result = isoDep.transceive(bytes);
                log.debug("NFC tag %s: Transceive res: " + BaseEncoding.base16().encode(result), isoDep.hashCode());
                return result;
            } catch (TagLostException e) {
                log.debug("NFC tag %s: Tag lost", isoDep.hashCode());
                lastError = e;
                break;
            } catch (IOException | IllegalArgumentException e) {
                lastError = e;
                log.errorWithException(e, String.format("NFC tag %s: Error communication attempt %s/%s", isoDep.hashCode(), errorCount + 1, maxErrorRetry));
                Uninterruptibles.sleepUninterruptibly(10, TimeUnit.MILLISECONDS);
            } catch (IllegalStateException e) {
                lastError = e;
            }
        }

        // Reached only when no attempt returned a result. The link is closed before throwing, so
        // the caller must connect again, and the last error is attached as the cause.
        close();
        throw rethrow(new TagNotConnectedException(String.format("Could not send command %s to tag", Arrays.toString(bytes)), lastError));
    }

    @Override
    public boolean isConnected() {
        return isoDep.isConnected();
    }

    @Override
    public boolean isSameTag(TagConnection tag) {
        return TagConnections.isSameTag(this, tag);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked Throwable pass through without being declared. The
        // RuntimeException return type exists only so that callers can write "throw rethrow(...)";
        // the method never returns.
        throw (T) thrown;
    }
}
