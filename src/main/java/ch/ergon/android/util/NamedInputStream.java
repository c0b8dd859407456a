/*
 * Buffered stream whose toString returns the name given at construction, so logs and messages show
 * that label instead of the default object text.
 */
package ch.ergon.android.util;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class NamedInputStream extends BufferedInputStream {

    private final String name;

    public NamedInputStream(InputStream inputStream, String name) {
        super(inputStream);
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
