/*
 * Central logging switchboard. The single AppLog instance holds a debug flag, a profile flag and a
 * state listener, and every TaggedLogger reads them on each call. A logger call formats its
 * message and writes it to logcat when either flag is set. It also sends the message through SLF4J
 * (backed by Logback) only when the debug flag is set. Profile variants prefix the message with
 * the tag LogbackProfileFilter accepts, then notify the listener, which forwards to
 * LogListenerHelper until setListener replaces it.
 */
package ch.ergon.android.util;

import android.util.Log;

import androidx.annotation.NonNull;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;

import java.util.Arrays;

import org.slf4j.LoggerFactory;

public final class AppLog {

    /**
     * Eagerly created sole instance; the constructor is private, and TaggedLogger reads its flags
     * and listener directly.
     */
    public static final AppLog instance = new AppLog();

    private static final TaggedLogger log = new TaggedLogger(AppLog.class);

    /**
     * Cuts text into 2000-character pieces for debugChunked; a 4500-character message yields
     * pieces of 2000, 2000 and 500.
     */
    private static final Splitter chunkSplitter = Splitter.fixedLength(2000);

    /**
     * Both flags start false, so no logger writes anything until one of them is switched on.
     */
    private boolean debugEnabled = false;
    private boolean profileEnabled = false;
    /**
     * Default listener forwarding enable and disable events to LogListenerHelper; setListener
     * swaps it out.
     */
    private LogStateListener listener = new LogStateListener() {
        @Override
        public void onEnable() {
            LogListenerHelper.enableListener(this);
        }

        @Override
        public void onDisable() {
            LogListenerHelper.disableListener(this);
        }
    };

    private AppLog() {
    }

    @NonNull
    private static Logger rootLogger() {
        // The cast assumes Logback Classic is the SLF4J binding; another binding would make it
        // fail with ClassCastException.
        return (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public boolean isProfileEnabled() {
        return profileEnabled;
    }

    public void setRootLevel(@NonNull Level level) {
        rootLogger().setLevel(level);
    }

    public void setDebugEnabled(boolean enabled) {
        this.debugEnabled = enabled;
    }

    public void setListener(@NonNull LogStateListener listener) {
        // Rejecting null keeps the field non-null, since the profile methods call the listener
        // without checking.
        Preconditions.checkNotNull(listener);
        this.listener = listener;
    }

    public void setProfileEnabled(boolean enabled) {
        this.profileEnabled = enabled;
    }

    public static class TaggedLogger {

        private final String tag;

        public TaggedLogger(Class<?> clazz) {
            this(clazz.getSimpleName());
        }

        public TaggedLogger(String tag) {
            this.tag = tag;
        }

        private org.slf4j.Logger slf4jLogger;

        /**
         * Synchronized lazy lookup, so the SLF4J logger is fetched only on the first file-logging
         * call and concurrent callers share the same one.
         */
        private synchronized org.slf4j.Logger getSlf4jLogger() {
            if (slf4jLogger == null) {
                slf4jLogger = LoggerFactory.getLogger(tag);
            }
            return slf4jLogger;
        }

        /**
         * With no arguments the pattern is returned untouched, so a literal percent sign survives.
         * If String.format throws, for example "count %d" with argument "abc", the result falls
         * back to "count %d[abc]".
         */
        private String format(String format, Object[] args) {

            if (args == null || args.length == 0) {
                return format;
            }

            try {
                return String.format(format, args);
            } catch (Exception exception) {
                return format + Arrays.toString(args);
            }
        }

        /**
         * File output depends on the debug flag alone; with only profiling on, messages reach
         * logcat but not the SLF4J appenders.
         */
        private boolean isFileLoggingEnabled() {
            return instance.debugEnabled;
        }

        private void logErrorWithException(final Exception exception, final String format, final Object[] args) {
            if (isLoggable()) {
                String message = format(format, args);
                Log.e(tag, message, exception);
                if (isFileLoggingEnabled()) {
                    getSlf4jLogger().error(message, exception);
                }
            }
        }

        private void logErrorMessage(final String format, final Object[] args) {
            if (isLoggable()) {
                String message = format(format, args);
                Log.e(tag, message);
                if (isFileLoggingEnabled()) {
                    getSlf4jLogger().error(message);
                }
            }
        }

        /**
         * Prefix the given message string with the profile event tag.
         *
         * @param message message string
         * @return tagged message
         */
        private String addProfilePrefix(String message) {
            // For example "sync failed" becomes "PE: sync failed".
            return String.format("%s%s", LogbackProfileFilter.PROFILE_EVENT_TAG, message);
        }

        public void debug(final String format, final Object... args) {
            if (isLoggable()) {
                String message = format(format, args);
                Log.d(tag, message);
                if (isFileLoggingEnabled()) {
                    getSlf4jLogger().debug(message);
                }
            }
        }

        /**
         * Logcat receives the message in 2000-character pieces, while the SLF4J logger still gets
         * the whole message as one entry.
         */
        public void debugChunked(final String format, final Object... args) {
            if (isLoggable()) {
                String message = format(format, args);
                for (String chunk : chunkSplitter.split(message)) {
                    Log.d(tag, chunk);
                }
                if (isFileLoggingEnabled()) {
                    getSlf4jLogger().debug(message);
                }
            }
        }

        public void errorWithException(final Exception exception, final String format, final Object... args) {
            logErrorWithException(exception, format, args);
        }

        public void errorMessage(final String format, final Object... args) {
            logErrorMessage(format, args);
        }

        public void info(final String format, final Object... args) {
            if (isLoggable()) {
                String message = format(format, args);
                Log.i(tag, message);
                if (isFileLoggingEnabled()) {
                    getSlf4jLogger().info(message);
                }
            }
        }

        /**
         * Gate used by every output method: true when either the debug or the profile flag is set.
         */
        public boolean isLoggable() {
            return instance.debugEnabled || instance.profileEnabled;
        }

        public void profileErrorWithException(final Exception exception, final String format, final Object... args) {
            // The exception's message and cause are merged into the pattern itself, and only that
            // text, with no stack trace, is logged. The listener's onDisable runs even when
            // nothing is loggable.
            logErrorMessage(addProfilePrefix(String.format("%s: %s %n caused by %s", format, exception.getMessage(), exception.getCause())), args);
            instance.listener.onDisable();
        }

        public void profileError(final String format, final Object... args) {
            logErrorMessage(addProfilePrefix(format), args);
            instance.listener.onDisable();
        }

        public void profileWarn(final String format, final Object... args) {
            // Unlike profileError, this leaves the listener alone.
            warn(addProfilePrefix(format), args);
        }

        public void warn(final String format, final Object... args) {
            if (isLoggable()) {
                String message = format(format, args);
                Log.w(tag, message);
                if (isFileLoggingEnabled()) {
                    getSlf4jLogger().warn(message);
                }
            }
        }

        /**
         * Log warning message and notify the listener
         */
        public void warnAndEnableProfiling(final String format, final Object... args) {
            // The listener is notified after the warning, whether or not the warning was actually
            // logged.
            warn(format, args);
            instance.listener.onEnable();
        }

    }

    /**
     * Callbacks fired by the profile methods: onEnable from warnAndEnableProfiling, onDisable from
     * profileError and profileErrorWithException.
     */
    public interface LogStateListener {

        void onEnable();

        void onDisable();

    }
}
