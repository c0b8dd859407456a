/*
 * Converts a CloudPayload to JSON text for a database column and back, as a DBFlow type converter.
 * Only the wrapped payload is written. Jackson default typing stores class names alongside
 * non-final values, so the same runtime types come back when the text is read. Before reading,
 * known class-name variants in the stored text are rewritten to the names the mapper resolves.
 * Failures are logged and rethrown as DeviceJsonException.
 */
package ch.evvarix.nfcapp.clouddb;

import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceDataV2;
import ch.evvarix.nfcapp.cloud.CloudPayload;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.fasterxml.jackson.module.kotlin.KotlinModule;

import java.io.IOException;

import ch.ergon.android.util.AppLog.TaggedLogger;

public class ConfigJsonMapper extends com.raizlabs.android.dbflow.converter.TypeConverter<String, CloudPayload> {

    private static final TaggedLogger logger = new TaggedLogger(ConfigJsonMapper.class);

    private static final String sampleClassName = DeviceDataV2.Sample.class.getName();
    /**
     * Every "server" in the name is replaced, e.g.
     * ch.evvarix.cloud.server.deviceapi.v2.to.DeviceDataV2$Sample becomes
     * ch.evvarix.cloud.client.deviceapi.v2.to.DeviceDataV2$Sample.
     */
    private static final String replacedPackagePrefix = sampleClassName.replace("server", "client");

    /**
     * Created on the first call to getMapper and kept for later calls.
     */
    private ObjectMapper mapper;

    private ObjectMapper getMapper() {
        if(mapper == null) {
            // validator that allows typing only for the payload, JDK, Kotlin and Guava collection types
            BasicPolymorphicTypeValidator ptv = BasicPolymorphicTypeValidator
                    .builder()
                    .allowIfSubType("ch.evvarix.")
                    .allowIfSubType("java.util.")
                    .allowIfSubType("java.lang.")
                    .allowIfSubType("java.math.")
                    .allowIfSubType("java.time.")
                    .allowIfSubType("kotlin.")
                    .allowIfSubType("com.google.common.collect.")
                    .build();

            mapper = new ObjectMapper();
            mapper.configure(SerializationFeature.INDENT_OUTPUT, false);
            mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            // Unknown properties are skipped, so stored JSON with fields that a class no longer
            // declares can still be read.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.registerModule(new GuavaModule()); // for ImmutableMap, ...
            mapper.registerModule(new KotlinModule.Builder().build());
            // NON_FINAL typing embeds type ids for every non-final value, so text must be written
            // and read with this same configuration. When reading, the validator rejects any
            // subtype outside the listed package prefixes.
            mapper.activateDefaultTyping(ptv, ObjectMapper.DefaultTyping.NON_FINAL);
        }
        return mapper;
    }

    @Override
    public String getDBValue(CloudPayload value) {
        try {
            // Only getPayload() is serialized, and getModelValue wraps the result in a new
            // CloudPayload, so nothing else of the wrapper is kept.
            return getMapper().writeValueAsString(value.getPayload());
        } catch (JsonProcessingException e) {
            logger.errorWithException(e, "Could not map config to JSON");
            throw new DeviceJsonException(e);
        }
    }

    /**
     * A null column gives null. The replacements run before parsing because readValue with
     * Object.class relies solely on the embedded type ids to choose the payload classes, and those
     * ids must name classes that resolve.
     */
    public CloudPayload getModelValue(String persistValue) {
        if (persistValue == null) {
            return null;
        }

        // client package name of the sample class -> server package name
        String json = persistValue.replace(replacedPackagePrefix, sampleClassName);

        // shrunk Guava map class names -> RegularImmutableMap
        json = json.replaceAll("com\\.google\\.common\\.[bc]\\.cp", "com.google.common.collect.RegularImmutableMap");
        try {
            return new CloudPayload(getMapper().readValue(json, Object.class));
        } catch (IOException e) {
            logger.errorWithException(e, "Could not map JSON to Object.");
            throw new DeviceJsonException(e);
        }
    }
}
