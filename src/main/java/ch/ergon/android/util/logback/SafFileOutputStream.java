/*
 * OutputStream that writes to a file under a Storage Access Framework root and opens the
 * underlying stream lazily on the first write. Constructing it only creates the SafFile handle;
 * the append flag is used when the stream is opened. Every access to the stream field is
 * synchronized on the file handle, so concurrent first writes open it just once. flush and close
 * do nothing if nothing was ever written.
 */
package ch.ergon.android.util.logback;

import android.net.Uri;

import androidx.annotation.NonNull;

import ch.ergon.android.util.saf.SafFile;
import ch.ergon.android.util.saf.SafTools;

import java.io.IOException;
import java.io.OutputStream;

public final class SafFileOutputStream extends OutputStream {

    private final SafFile file;
    private final boolean append;

    private OutputStream stream;

    public SafFileOutputStream(@NonNull Uri rootUri, @NonNull String filename, boolean append, @NonNull SafTools safTools) {
        this.append = append;
        this.file = new SafFile(rootUri, filename, safTools);
    }

    /**
     * Caches the opened stream. If opening throws, the field stays null and the next write tries
     * again.
     */
    @NonNull
    private OutputStream openStream() throws IOException {
        synchronized (file) {
            OutputStream stream = this.stream;
            if (stream == null) {
                this.stream = stream = file.openOutputStream(append);
            }
            return stream;
        }
    }

    @Override
    public void close() throws IOException {
        synchronized (file) {
            OutputStream stream = this.stream;
            if (stream != null) {
                stream.close();
            }
        }
    }

    @Override
    public void flush() throws IOException {
        synchronized (file) {
            OutputStream stream = this.stream;
            if (stream != null) {
                stream.flush();
            }
        }
    }

    @Override
    public void write(int b) throws IOException {
        openStream().write(b);
    }

    @Override
    public void write(@NonNull byte[] b) throws IOException {
        openStream().write(b);
    }

    @Override
    public void write(@NonNull byte[] b, int off, int len) throws IOException {
        openStream().write(b, off, len);
    }

}
