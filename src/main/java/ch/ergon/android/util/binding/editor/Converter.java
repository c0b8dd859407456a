package ch.ergon.android.util.binding.editor;

/**
 * Value converter, which is used by the value views to convert values.
 *
 * @param <VALUE> internal datatype of value which is edited
 * @param <TEXT>  external representation of value
 */
public interface Converter<VALUE, TEXT> {

    /**
     * Formatting of internal value for display.
     *
     * @param value internal value
     * @return external value representation (display value)
     */
    TEXT format(VALUE value);

    /**
     * Parse of display value to internal value.
     *
     * @param text external representation
     * @return internal value
     */
    VALUE parse(TEXT text);

}
