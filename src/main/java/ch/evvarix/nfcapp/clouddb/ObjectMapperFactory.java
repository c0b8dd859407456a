/*
 * Builds the Jackson ObjectMapper for the lazy holder in CloudDeviceJsonMapper. As a Kotlin
 * zero-argument function, its single INSTANCE is handed to lazy, which calls invoke once per
 * holder.
 */
package ch.evvarix.nfcapp.clouddb;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.module.kotlin.ExtensionsKt;

import kotlin.jvm.internal.Lambda;

/* package */ final class ObjectMapperFactory extends Lambda<ObjectMapper> implements kotlin.jvm.functions.Function0<ObjectMapper> {

    public static final ObjectMapperFactory INSTANCE = new ObjectMapperFactory();

    ObjectMapperFactory() {
        super(0);
    }

    @Override
    public final ObjectMapper invoke() {
        ObjectMapper mapper = new ObjectMapper();

        ExtensionsKt.registerKotlinModule(mapper);

        mapper.configure(SerializationFeature.INDENT_OUTPUT, false);
        mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        return mapper;
    }
}
