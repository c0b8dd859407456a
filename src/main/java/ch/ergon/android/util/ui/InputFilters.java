package ch.ergon.android.util.ui;

import android.text.InputFilter;
import android.text.Spanned;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * Input filters for text fields.
 */
public final class InputFilters {

    private InputFilters() {
    }

    /**
     * Drops every character of the input that the charset cannot encode; the rest is kept in
     * order.
     */
    public static InputFilter forCharset(final Charset charset) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharsetEncoder encoder = charset.newEncoder();
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; ) {
                    int codePoint = Character.codePointAt(source, i);
                    String character = new String(Character.toChars(codePoint));
                    if (encoder.canEncode(character)) {
                        kept.append(character);
                    }
                    i += character.length();
                }
                // null keeps the source unchanged, spans included
                return kept.length() == end - start ? null : kept.toString();
            }
        };
    }
}
