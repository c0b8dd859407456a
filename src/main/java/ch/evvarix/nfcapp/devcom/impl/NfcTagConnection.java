/*
 * Adapts an Android NfcA handle to TagConnection and keeps the tag id given at construction. IO
 * failures are turned into TagIoException or TagNotConnectedException. connect declares its
 * exception, while close and transceive throw theirs through sneakyThrow because their interface
 * signatures declare none.
 */
package ch.evvarix.nfcapp.devcom.impl;

import android.nfc.TagLostException;
import android.nfc.tech.NfcA;

import ch.ergon.android.util.AppLog.TaggedLogger;

import com.google.common.io.BaseEncoding;

import java.io.IOException;

public class NfcTagConnection implements TagConnection {
    private static final TaggedLogger LOG = new TaggedLogger(NfcTagConnection.class);

    private final String tagId;
    private final NfcA nfcA;

    public NfcTagConnection(NfcA nfcA, String tagId) {
        this.tagId = tagId;
        this.nfcA = nfcA;
    }

    @Override
    public void setTimeout(int timeout) {
        nfcA.setTimeout(timeout);
    }

    @Override
    public void connect() throws TagIoException {
        try {
            nfcA.connect();
        } catch (IOException e) {
            throw new TagIoException(e);
        }
    }

    @Override
    public String getTagId() {
        return tagId;
    }

    @Override
    public boolean isNullTag() {
        // True for a non-empty id made only of '0' characters.
        return TagConnections.isNullId(this);
    }

    @Override
    public void close() {
        try {
            nfcA.close();
        } catch (IOException e) {
            throw sneakyThrow(new TagIoException(e));
        }
    }

    @Override
    public byte[] transceive(byte[] data) {
        // Checked before NfcA is touched, so a disconnected tag fails with
        // TagNotConnectedException rather than with whatever NfcA would raise.
        if (!isConnected()) {
            LOG.debug("Call to transceive on disconnected tag -> throwing %s", TagNotConnectedException.class.getSimpleName());
            throw sneakyThrow(new TagNotConnectedException("Tag is not connected"));
        }

        try {
            LOG.debug("transceive cmd: " + BaseEncoding.base16().encode(data));
            byte[] resp = nfcA.transceive(data);
            LOG.debug("transceive res: " + BaseEncoding.base16().encode(resp));
            return resp;
        } catch (TagLostException e) {
            LOG.debug("%s -> throwing %s", e, TagNotConnectedException.class.getSimpleName());
            throw sneakyThrow(new TagNotConnectedException("Tag lost", e));
        } catch (IOException e) {
            LOG.debug("%s -> throwing %s", e, TagIoException.class.getSimpleName());
            throw sneakyThrow(new TagIoException(e));
        } catch (IllegalStateException e) {
            LOG.debug("%s -> throwing %s", e, TagNotConnectedException.class.getSimpleName());
            throw sneakyThrow(new TagNotConnectedException("Tag is not connected"));
        }
    }

    @Override
    public boolean isConnected() {
        return nfcA.isConnected();
    }

    @Override
    public boolean isSameTag(TagConnection tag) {
        // Two tags match when their ids are equal and non-null.
        return TagConnections.isSameTag(this, tag);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
