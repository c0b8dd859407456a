/*
 * Multilingual text keyed by language code, read from a JSON object whose extra keys become
 * languages and written back as that same map. An instance can carry a name that serves as the
 * Jackson object id, so the profile can refer to one string from several places. Lookups fall back
 * from the requested language to English and then to an empty string. Builder and
 * getEnglishOnlyTranslatedString create instances in code, and both require English.
 */
package ch.evvarix.nfcapp.model.ui;

import android.content.res.Resources;

import androidx.annotation.Keep;

import ch.evvarix.nfcapp.profile.TranslatableObjectIdResolver;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.validation.constraints.Pattern;

import org.hibernate.validator.constraints.NotEmpty;

@JsonIdentityInfo(generator = ObjectIdGenerators.PropertyGenerator.class,
        property = "name",
        scope = TranslatedString.class,
        resolver = TranslatableObjectIdResolver.class)
@JsonDeserialize
public class TranslatedString {
    private static final String EN = "en";
    private static final String NAME = "name";

    public static final TranslatedString EMPTY_STRING = new Builder().en("").build();
    /**
     * Holds the languages and also the name under the key "name", in insertion order, which
     * toString and the JSON form both keep.
     */
    private final Map<String, String> values = new LinkedHashMap<>();

    protected TranslatedString() {
    }

    public static TranslatedString getEnglishOnlyTranslatedString(String translatedString) {
        return new Builder().name(translatedString).en(translatedString).build();
    }

    private String getTranslation(Locale locale) {
        return getTranslation(locale.getLanguage());
    }

    /**
     * Receives every JSON key that has no setter of its own, so any language code, such as "de",
     * lands in the map.
     */
    @JsonAnySetter
    private void set(String language, String translatedString) {
        values.put(language, translatedString);
    }

    private void set(Map<String, String> values) {
        this.values.putAll(values);
    }

    @JsonProperty(value = EN, required = true)
    private void setEn(String en) {
        values.put(EN, en);
    }

    @JsonProperty(NAME)
    private void setName(String name) {
        values.put(NAME, name);
    }

    public static Function<TranslatedString, String> translateTo(final Locale locale) {
        return new Function<TranslatedString, String>() {
            @Override
            public String apply(TranslatedString translatedString) {
                // A null string translates to an empty string instead of failing.
                return translatedString != null ? translatedString.getTranslation(locale) : "";
            }
        };
    }

    // make sure english string is present
    @NotEmpty
    public String getEn() {
        return values.get(EN);
    }

    @Pattern(regexp = "[a-zA-Z][0-9a-zA-Z_]*",
            message = "Name must start with a letter and only contain letters, numbers and underscore characters. (${validatedValue})")
    public String getName() {
        return values.get(NAME);
    }

    public String getTranslation(Resources resources) {
        return getTranslation(resources.getConfiguration().locale);
    }

    /**
     * Example: with en "Start" and de "Los", the code "de" gives "Los" and "fr" gives "Start". If
     * the map has no en entry, "fr" gives "".
     */
    public String getTranslation(String language) {
        if (values.containsKey(language)) {
            return values.get(language);
        }

        // search for fallback
        if (values.containsKey(EN)) {
            return values.get(EN);
        }

        return "";
    }

    @JsonValue
    public Map<String, String> getValues() {
        // Read-only view rather than a copy, so neither callers nor the serializer can change the
        // map.
        return Collections.unmodifiableMap(values);
    }

    @Override
    public String toString() {
        MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
        for (Map.Entry<String, String> entry : values.entrySet()) {
            helper.add(entry.getKey(), entry.getValue());
        }
        return helper.toString();
    }

    @Keep
    public static class Builder {
        private final Map<String, String> values = new LinkedHashMap<>();
        private String en;
        private String name;

        public TranslatedString build() {
            // en is required. name may stay null, and is then stored as a null value under "name".
            Preconditions.checkNotNull(en, "field 'en' is mandatory for TranslatedString named '" + name + "'");
            TranslatedString tr = new TranslatedString();
            tr.setName(name);
            tr.setEn(en);
            // Extra languages are added last, so a set("en", ...) or set("name", ...) on the
            // builder overrides the values stored just above.
            tr.set(values);
            return tr;
        }

        public Builder en(String en) {
            this.en = en;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder set(String language, String translatedString) {
            values.put(language, translatedString);
            return this;
        }

    }
}
