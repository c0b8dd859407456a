/*
 * Request body that writes one analytics entry as a single UTF-8 text line: the constructor
 * timestamp in the pattern yyyy-MM-dd'T'HH:mm:ssZ, a tab, then the entry as Jackson JSON. That
 * timestamp is separate from the entry's eventTimestamp, though AnalyticsPublisher derives it from
 * that field when set.
 */
package ch.evvarix.nfcapp.analytics;

import ch.evvarix.cloud.server.clientapi.v3.client.ClientApiV3Client;
import ch.ergon.android.util.AppLog;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EventLogBody extends ClientApiV3Client.LogBody {

    private static final AppLog.TaggedLogger logger = new AppLog.TaggedLogger(EventLogBody.class);

    ObjectMapper mapper = new ObjectMapper();
    /**
     * Uses the JVM default zone, the same zone formatEntry sets on the mapper, so the prefix and
     * the JSON timestamp share one offset.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

    private final long timestamp;
    private final AssistantEventLogEntry entry;

    public EventLogBody(long timestamp, AssistantEventLogEntry entry) {
        this.timestamp = timestamp;
        this.entry = entry;
    }

    private String formatEntry(long timestamp, AssistantEventLogEntry entry) {
        try {
            mapper.setTimeZone(TimeZone.getDefault());

            return String.format("%s\t%s", dateFormat.format(new Date(timestamp)), mapper.writeValueAsString(entry));
        } catch (JsonProcessingException e) {
            logger.errorWithException(e, "Error converting event log entry to Json.");
            return "";
        }
    }

    @Override
    public void writeTo(okio.BufferedSink sink) throws java.io.IOException {
        sink.writeString(formatEntry(timestamp, entry), StandardCharsets.UTF_8);
    }
}
