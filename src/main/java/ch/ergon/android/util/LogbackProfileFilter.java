/*
 * Logback filter that passes only events whose raw message starts with the profile tag, which
 * TaggedLogger's profile methods add, and denies all others.
 */
package ch.ergon.android.util;

import androidx.annotation.Keep;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.spi.FilterReply;

@Keep
public class LogbackProfileFilter extends Filter<ILoggingEvent> {
    
    public static final String PROFILE_EVENT_TAG = "PE: ";

    @Override
    public FilterReply decide(ILoggingEvent event) {
        if (event.getMessage().startsWith(PROFILE_EVENT_TAG))
            return FilterReply.ACCEPT;
        else
            return FilterReply.DENY;
    }


}
