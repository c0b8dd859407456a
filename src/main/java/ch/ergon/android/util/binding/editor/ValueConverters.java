package ch.ergon.android.util.binding.editor;

import android.content.Context;

import ch.evvarix.nfcapp.application.BaseApplication;
import ch.evvarix.nfcapp.model.raw.SerialNumber;
import ch.ergon.android.util.ResourceStringResolver;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Value converters factory.
 */
public final class ValueConverters {

    public static final Converter<String, String> defaultStringConverter = new DefaultStringConverter();
    public static final Converter<String, String> stringConverter = new StringConverter();
    public static final Converter<Long, String> defaultLongConverter = new DefaultLongConverter();
    public static final Converter<Long, String> longConverter = new LongConverter();
    public static final Converter<BigDecimal, String> defaultBigDecimalConverter = new DefaultBigDecimalConverter();
    public static final Converter<BigDecimal, String> bigDecimalConverter = new BigDecimalConverter();
    public static final Converter<Date, String> dateConverter = new DateConverter();
    public static final Converter<Date, String> dateTimeConverter = new DateTimeConverter();
    public static final Converter<Boolean, String> booleanConverter = new DefaultBooleanConverter();
    public static final Converter<SerialNumber, String> serialNumberConverter = new SerialNumberConverter();

    public static final <E> Converter<E, String> mappedConverter(Set<E> values, Context context) {
        return new MappedConverter<E>(context);
    }
    /**
     * Unlike a mapped converter, parse also accepts the toString() text of the given values and
     * throws on unknown text.
     */
    public static final <E> Converter<E, String> enumConverter(Set<E> values, Context context) {
        return new EnumSetConverter<E>(context, values);
    }

    /**
     * Converter which keeps the <code>last</code> value on format and returns it on parse.
     *
     * @param <V> value type
     */
    public static class DefaultingConverter<V> implements Converter<V, String> {

        private V lastValue;
        private final String nullText;

        public DefaultingConverter(String nullText) {
            this.nullText = nullText;
        }

        @Override
        public String format(V value) {
            // parse ignores its text and returns this value, and null before any format. A shared
            // instance would return the last value any of its users formatted, so each display
            // gets its own.
            this.lastValue = value;
            return value == null ? nullText : value.toString();
        }

        @Override
        public V parse(String text) {
            return lastValue;
        }
    }

    static class DefaultStringConverter extends DefaultingConverter<String> {

        public DefaultStringConverter() {
            super("-");
        }
    }

    private static class StringConverter implements Converter<String, String> {

        @Override
        public String format(String text) {
            // Together with parse this maps null to "" and "" back to null.
            return text == null ? "" : text;
        }

        @Override
        public String parse(String text) {
            return text.equals("") ? null : text;
        }
    }

    private static class DefaultLongConverter extends DefaultingConverter<Long> {

        public DefaultLongConverter() {
            super("-");
        }
    }

    private static class LongConverter implements Converter<Long, String> {

        @Override
        public String format(Long value) {
            return value == null ? "" : Long.toString(value);
        }

        @Override
        public Long parse(String text) {
            try {
                // Empty or non-numeric text yields null, as does a value out of long range such as
                // "9223372036854775808".
                return Long.valueOf(text);
            } catch (NumberFormatException nfe) {
                // invalid text -> e.g. empty string
                return null;
            }
        }
    }

    static class DefaultBigDecimalConverter extends DefaultingConverter<BigDecimal> {

        public DefaultBigDecimalConverter() {
            super("-");
        }

        @Override
        public String format(BigDecimal value) {
            // Called only to record the last value; its text is replaced so no exponent appears,
            // e.g. 1E+3 shows as "1000".
            super.format(value); // keep last value
            return value == null ? "-" : value.toPlainString();
        }
    }

    private static class BigDecimalConverter implements Converter<BigDecimal, String> {

        @Override
        public String format(BigDecimal value) {
            return value == null ? "" : value.toPlainString();
        }

        @Override
        public BigDecimal parse(String text) {
            try {
                // Empty or malformed text yields null; exponent forms such as "1e3" are accepted.
                return new BigDecimal(text);
            } catch (NumberFormatException nfe) {
                // invalid text -> e.g. empty string
                return null;
            }
        }
    }

    private static class DateConverter extends DefaultingConverter<Date> {

        public DateConverter() {
            super("-");
        }

        @Override
        public String format(Date value) {
            super.format(value); // keep last value
            // The text uses the default locale's date-time format. parse does not read it and
            // returns the last formatted date.
            return value == null ? "-" : DateFormat.getDateTimeInstance().format(value);
        }
    }

    private static class DateTimeConverter implements Converter<Date, String> {

        @Override
        public String format(Date value) {
            return value == null ? "" : DateFormat.getDateTimeInstance().format(value);
        }

        @Override
        public Date parse(String text) {
            try {
                // Text that does not match the default locale's date-time format yields null.
                return DateFormat.getDateTimeInstance().parse(text);
            } catch (ParseException e) {
                return null;
            }
        }
    }

    private static class DefaultBooleanConverter extends DefaultingConverter<Boolean> {

        public DefaultBooleanConverter() {
            super("-");
        }
    }

    /**
     * A converter which maps values to names taken from resource strings.
     * Values without a resource string fall back to the default formatting.
     *
     * @param <E> enum type
     */
    private static class MappedConverter<E> extends DefaultingConverter<E> {

        private final ResourceStringResolver nameProvider;
        private final Map<String, E> valuesByName;
        private final Set<E> unmappedValues;

        public MappedConverter(Context context) {
            this("-", context);
        }

        public MappedConverter(String nullText, Context context) {
            super(nullText);
            this.nameProvider = ((BaseApplication) context.getApplicationContext()).getComponent().getResourceStringResolver();
            this.valuesByName = new HashMap<String, E>();
            this.unmappedValues = new HashSet<E>();
        }

        private String findName(E value) {
            String name;
            // Values the resolver could not name are cached, so it is asked only once per value.
            if (unmappedValues.contains(value)) {
                // value without mapping resource, skip further repeated calls
                name = null;
            } else {
                name = null;
                // look if value is already mapped internally
                for (Map.Entry<String, E> code2Unit : valuesByName.entrySet()) {
                    // Values are compared by identity, which suits enum constants. The scan is
                    // linear over all names found so far.
                    if (code2Unit.getValue() == value) {
                        name = code2Unit.getKey();
                        break;
                    }
                }
                if (name == null) {
                    // not mapped -> obtain name from resources
                    name = nameProvider.resolve(value);
                    if (name != null) {
                        // Names are registered only when formatted, so parse can find a name only
                        // after its value was formatted once.
                        valuesByName.put(name, value);
                    } else {
                        unmappedValues.add(value);
                    }
                }
            }
            return name;
        }

        @Override
        public String format(E value) {
            String name = findName(value);
            return name == null ? super.format(value) : name;
        }

        @Override
        public E parse(String text) {
            E value = valuesByName.get(text);
            // Unknown text falls back to the last formatted value.
            return value == null ? super.parse(text) : value;
        }

        protected Map<String, E> getValuesByName() {
            return valuesByName;
        }

    }

    private static class SerialNumberConverter extends DefaultingConverter<SerialNumber> {

        public SerialNumberConverter() {
            super("-");
        }
    }

    /**
     * A converter which maps the instances of a given set to names.
     * Values without a resource string fall back to the default formatting.
     *
     * @param <E> enum type
     */
    private static class EnumSetConverter<E> extends MappedConverter<E> {

        private final Set<E> values;
        private final Map<String, E> valuesByText;

        public EnumSetConverter(Context context, Set<E> values) {
            super("-", context);
            this.values = values;
            valuesByText = new HashMap<String, E>();
            for (E value : values) {
                // Null entries are skipped; null is expressed by "-" instead.
                if (value != null) {
                    valuesByText.put(value.toString(), value);
                }
            }
        }

        /**
         * Parses a resource name, or else the <code>toString()</code> text of one of the values.
         *
         * @param text value name
         * @return value instance
         * @throws NoSuchElementException if <code>text</code> does not correspond to a value
         */
        @Override
        public E parse(String text) {
            final E result;
            E value = getValuesByName().get(text);
            if (value != null) {
                result = value;
            } else {
                // "-" is the null text passed to the superclass.
                if ("-".equals(text)) {
                    // "-" stands for no value
                    result = null;
                } else if (valuesByText.containsKey(text)) {
                    // parse value with name from toString() method
                    result = valuesByText.get(text);
                } else {
                    // Unlike the superclass there is no fallback to the last formatted value.
                    throw new NoSuchElementException("'" + text + "' does not correspond to an enum value");
                }
            }
            return result;
        }
    }
}
