/*
 * Event reporting a status level and optional text for a property. Factories exist only for OK and
 * OK_WITH_STICKY_TEXT; the other levels need the protected constructor, so they come from
 * subclasses or this package. toString prints "-" for missing text, for example
 * "StatusEvent[property=age] (OK, -)".
 */
package ch.ergon.android.util.binding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class StatusEvent extends BindingEvent {

    public enum Status {

        OK,

        OK_WITH_STICKY_TEXT,

        WARNING,

        ERROR

    }

    private final Status status;
    @Nullable
    private final String text;

    protected StatusEvent(@NonNull Object source, @NonNull String property, @NonNull Status status, @Nullable String text) {
        super(source, property);
        this.status = status;
        this.text = text;
    }

    public static StatusEvent ok(@NonNull Object source, @NonNull String property, @Nullable String text) {
        return new StatusEvent(source, property, Status.OK, text);
    }

    public static StatusEvent okWithStickyText(@NonNull Object source, @NonNull String property, @Nullable String text) {
        return new StatusEvent(source, property, Status.OK_WITH_STICKY_TEXT, text);
    }

    @NonNull
    public Status getStatus() {
        return status;
    }

    @Nullable
    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        String text = this.text;
        if (text == null) text = "-";
        return String.format("%s (%s, %s)", super.toString(), status, text);
    }

}
