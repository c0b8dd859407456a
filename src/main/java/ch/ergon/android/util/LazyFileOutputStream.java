/*
 * OutputStream that defers creating its file, and any missing parent directories, until the first
 * write. All access to the underlying FileOutputStream is synchronized on the File object. A close
 * or flush before any write does nothing and leaves no file behind.
 */
package ch.ergon.android.util;

import androidx.annotation.NonNull;

import com.google.common.io.Files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LazyFileOutputStream extends OutputStream {

    private final File file;
    private final boolean append;

    private FileOutputStream stream;

    public LazyFileOutputStream(String path, boolean append) {
        this.file = new File(path);
        this.append = append;
    }

    /**
     * Each write overload goes through here; the first call creates the stream, and later calls
     * return the same one.
     */
    private FileOutputStream openStream() throws IOException {
        synchronized (file) {
            if (stream == null) {
                Files.createParentDirs(file);
                // The append flag is applied when the file is finally opened, not in the
                // constructor.
                stream = new FileOutputStream(file, append);
            }
            return stream;
        }
    }

    @Override
    public void close() throws IOException {
        synchronized (file) {
            if (stream != null) {
                stream.close();
            }
        }
    }

    @Override
    public void flush() throws IOException {
        synchronized (file) {
            if (stream != null) {
                stream.flush();
            }
        }
    }

    @Override
    public void write(int oneByte) throws IOException {
        openStream().write(oneByte);
    }

    @Override
    public void write(@NonNull byte[] buffer) throws IOException {
        openStream().write(buffer);
    }

    @Override
    public void write(@NonNull byte[] buffer, int offset, int length) throws IOException {
        openStream().write(buffer, offset, length);
    }
}
