/*
 * Turns exceptions from profile reads and writes into short readable messages. buildMessage lists
 * each missing property of a PartialProfileException with a description of its error. Otherwise it
 * falls back to describeException, which names the root cause, its message, and the class and
 * method at the top of its stack.
 */
package ch.ergon.android.util;

import ch.evvarix.nfcapp.assistantlog.FailedProperty;
import ch.evvarix.nfcapp.assistantlog.PartialProfileException;

import com.google.common.base.Splitter;
import com.google.common.base.Throwables;
import com.google.common.collect.Iterables;

/**
 * Helper utilities to extract human readable information from
 * application specific exception messages.
 */
public final class ExceptionMessages {

    private static final Splitter dotSplitter = Splitter.on('.');

    /**
     * Walks the cause chain starting from the throwable itself and returns the first element that
     * is an instance of clazz, or null if none is; the isInstance test covers the unchecked cast.
     */
    public static <C extends Throwable> C findCause(final Throwable throwable, final Class<C> clazz) {
        Throwable cause = throwable;
        while (cause != null) {
            if (clazz.isInstance(cause)) {
                break;
            }
            cause = cause.getCause();
        }
        return (C) cause;
    }

    public static String readFailureMessage(Exception exception) {
        return buildMessage(exception, "Failed to read ");
    }

    /**
     * Produce a user readable error message for an {@link Exception} occuring during profile read or write.
     *
     * @param exception exception to analyze
     * @param prefix text to start the message with
     * @return message string
     */
    private static String buildMessage(Exception exception, String prefix) {
        if (exception instanceof PartialProfileException) {
            PartialProfileException ppe = (PartialProfileException) exception;
            // A partial failure with no missing properties is described like any other exception.
            if (!ppe.getMissingProperties().isEmpty()) {
                // With two missing properties the text reads "Failed to read 2 properties: 'a' due
                // to: X. 'b' due to: Y."
                StringBuilder message = new StringBuilder(prefix);
                message.append(ppe.getMissingProperties().size());
                message.append(" properties:");
                for (FailedProperty fp : ppe.getMissingProperties()) {
                    message.append(" '");
                    message.append(fp.getProperty().getName());
                    message.append("' due to: ");
                    message.append(describeException(fp.getError()));
                    message.append(".");
                }
                return message.toString();
            }
        }

        return describeException(exception);
    }

    public static String writeFailureMessage(Exception exception) {
        return buildMessage(exception, "Failed to write ");
    }

    public static String describeException(Exception exception) {
        Throwable cause = Throwables.getRootCause(exception);
        StackTraceElement stackItem;
        StackTraceElement[] stackTrace = cause.getStackTrace();
        if (stackTrace != null && stackTrace.length > 0) {
            stackItem = stackTrace[0];
        } else {
            // A placeholder frame keeps the format below working when the root cause carries no
            // stack trace.
            stackItem = new StackTraceElement("?", "?", "?", -1);
        }

        // Keeps only the simple class name, so "com.example.Foo" becomes "Foo".
        String className = Iterables.getLast(dotSplitter.split(stackItem.getClassName()), "?");

        // Example result: IOException: "timeout" in Foo.read().
        return String.format("%s: \"%s\" in %s.%s()", cause.getClass().getSimpleName(), cause.getMessage(), className, stackItem.getMethodName());
    }

}
