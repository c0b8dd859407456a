/*
 * Converts a CloudDevice to and from the JSON text stored in a database column, as a DBFlow type
 * converter. Both directions share one Jackson ObjectMapper that ObjectMapperFactory builds on
 * first use and that this converter then reuses. Mapping failures are logged and rethrown as the
 * unchecked DeviceJsonException.
 */
package ch.evvarix.nfcapp.clouddb;

import ch.evvarix.nfcapp.cloud.CloudDevice;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import kotlin.Lazy;
import kotlin.LazyKt;

import ch.ergon.android.util.AppLog.TaggedLogger;

public final class CloudDeviceJsonMapper extends com.raizlabs.android.dbflow.converter.TypeConverter<String, CloudDevice> {

    private static final TaggedLogger logger = new TaggedLogger(CloudDeviceJsonMapper.class);

    /**
     * LazyKt.lazy is synchronized by default, so the factory runs at most once per converter
     * instance.
     */
    private final Lazy mapperHolder = LazyKt.lazy(ObjectMapperFactory.INSTANCE);

    private ObjectMapper getMapper() {
        return (ObjectMapper) mapperHolder.getValue();
    }

    @Override
    public String getDBValue(CloudDevice value) {
        try {
            // A serialization error is not turned into null; it propagates as DeviceJsonException,
            // so the write of that row fails.
            return getMapper().writeValueAsString(value);
        } catch (JsonProcessingException e) {
            logger.errorWithException(e, "Could not map cloud device to JSON");
            throw new DeviceJsonException(e);
        }
    }

    /**
     * A null column value gives null. JSON that is not an array is read as the device itself,
     * while an array such as ["x", {...}] yields the object at index 1.
     */
    public CloudDevice getModelValue(String persistValue) {
        try {
            CloudDevice cloudDevice = null;
            if (persistValue != null) {
                JsonNode node = getMapper().readTree(persistValue);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(node, "jsonNode");

                // an array holds the device as its second element
                if (node.isArray()) {
                    cloudDevice = getMapper().treeToValue(node.get(1), CloudDevice.class);
                } else {
                    cloudDevice = getMapper().treeToValue(node, CloudDevice.class);
                }
            }
            return cloudDevice;
        } catch (IOException e) {
            logger.errorWithException(e, "Could not map cloud device to JSON");
            throw new DeviceJsonException(e);
        }
    }

    public final static class Companion {

        private Companion() {
        }

    }

    public static final Companion Companion = new Companion();
}
