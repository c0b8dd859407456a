/*
 * Lets a JSON document define a DisplayParameter once and reuse it by name. createModifier swaps
 * the builder-based deserializer for DisplayParameter.Builder with this wrapper, which keeps the
 * original for full object definitions. Definitions go into a name map held as a context attribute
 * that withParameterMap installs, and a bare string token is looked up there. A reference must
 * come after its definition in parse order, and a name defined twice fails the read.
 */
package ch.evvarix.nfcapp.profile;

import ch.evvarix.nfcapp.model.ui.DisplayParameter;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier;
import com.fasterxml.jackson.databind.deser.BuilderBasedDeserializer;
import com.fasterxml.jackson.databind.deser.ResolvableDeserializer;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

public class DisplayParameterDeserializer extends StdDeserializer<DisplayParameter> implements ResolvableDeserializer {

    private final BuilderBasedDeserializer builderDeserializer;

    public DisplayParameterDeserializer(BuilderBasedDeserializer builderDeserializer) {
        super(DisplayParameter.class);
        this.builderDeserializer = builderDeserializer;
    }

    public static ObjectReader withParameterMap(ObjectReader objectReader) {
        // Each call attaches a fresh empty map to the returned reader, under the attribute name
        // getParameterMap reads.
        return objectReader.withAttribute("displayParameterMap", new HashMap<>());
    }

    public static BeanDeserializerModifier createModifier() {
        return new BeanDeserializerModifier() {
            @Override
            public JsonDeserializer<?> modifyDeserializer(DeserializationConfig config, BeanDescription beanDesc, JsonDeserializer<?> deserializer) {
                // Only the builder type is wrapped; every other bean keeps its own deserializer.
                if (beanDesc.getBeanClass() != DisplayParameter.Builder.class) {
                    return deserializer;
                }
                // The cast relies on Jackson having chosen a BuilderBasedDeserializer for the
                // builder class.
                return new DisplayParameterDeserializer((BuilderBasedDeserializer) deserializer);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private Map<String, DisplayParameter> getParameterMap(DeserializationContext context) {
        return (Map<String, DisplayParameter>) context.getAttribute("displayParameterMap");
    }

    // A string value refers to a parameter defined earlier in the same document.
    @SneakyThrows
    @Override
    public DisplayParameter deserialize(JsonParser jsonParser, DeserializationContext context) {
        Map<String, DisplayParameter> parameterMap = getParameterMap(context);

        DisplayParameter displayParameter;
        // A string token is a reference, and an unknown name fails with IllegalArgumentException
        // from Preconditions.
        if (jsonParser.currentToken() == JsonToken.VALUE_STRING) {
            String name = jsonParser.getValueAsString();
            displayParameter = parameterMap.get(name);
            Preconditions.checkArgument(displayParameter != null, "no parameter with name '%s' defined", name);
        } else {
            displayParameter = (DisplayParameter) builderDeserializer.deserialize(jsonParser, context);
            String name = displayParameter.getName();
            // put returns the previous entry for the name, so a non-null result means a second
            // definition. SneakyThrows lets this checked exception escape without a throws clause.
            if (parameterMap.put(name, displayParameter) != null) {
                throw new JsonMappingException(jsonParser, String.format("duplicate definition of parameter '%s'", name));
            }
        }

        return displayParameter;
    }

    @Override
    public void resolve(DeserializationContext deserializationContext) throws JsonMappingException {
        // Forwarded so that the wrapped deserializer also resolves its own property deserializers.
        builderDeserializer.resolve(deserializationContext);
    }
}
