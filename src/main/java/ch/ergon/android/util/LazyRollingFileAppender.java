package ch.ergon.android.util;

import androidx.annotation.Keep;

import ch.qos.logback.core.rolling.RollingFileAppender;

/**
 * Kept through shrinking so logback can create it by class name.
 */
@Keep
public class LazyRollingFileAppender<E> extends RollingFileAppender<E> {

    @Override
    protected boolean openFile(String fileName) {
        // do not create file until something is written to it
        setOutputStream(new LazyFileOutputStream(fileName, true));
        return true;
    }
}
