/*
 * Checks the text-editor input filters and string truncation. The `type` helper simulates
 * appending typed text after existing text. Each filter follows the InputFilter contract: null
 * accepts the input unchanged, and a returned sequence replaces it.
 */
package ch.ergon.android.util.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.InputFilter;
import android.text.SpannedString;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import org.robolectric.annotation.Config;

/** The input filters of the text editors: charset restriction and the UTF-8 byte limit. */
@RunWith(ManifestAppTestRunner.class)
@Config(application = android.app.Application.class)
public class InputFiltersTest {

    /**
     * Sets the insertion range to start and end at existing.length(), so every call is a pure
     * append that replaces nothing.
     */
    private static CharSequence type(InputFilter filter, String existing, String typed) {
        SpannedString dest = new SpannedString(existing);
        return filter.filter(typed, 0, typed.length(), dest, existing.length(), existing.length());
    }

    @Test
    public void charsetFilterDropsWhatTheCharsetCannotEncode() {
        InputFilter latin1 = InputFilters.forCharset(StandardCharsets.ISO_8859_1);
        // Latin-1 cannot encode € or the two-char emoji surrogate pair, so only those are removed
        // and the encodable characters keep their order.
        assertEquals("aäb", type(latin1, "", "a€äb\uD83D\uDE00").toString());
        // Everything typed is encodable, so the filter returns null rather than an equal copy.
        assertNull(type(latin1, "x", "äöü"));
        assertNull(type(InputFilters.forCharset(StandardCharsets.UTF_8), "", "€\uD83D\uDE00"));
    }

    @Test
    public void maxBytesFilterCutsBetweenCharacters() {
        MaxBytesInputFilter filter = new MaxBytesInputFilter(5);
        // 3 bytes plus the 2-byte "é" is exactly 5, so reaching the limit is still accepted
        // unchanged.
        assertNull(type(filter, "abc", "é"));
        // 3 bytes taken, 2 left: "é" (2 bytes) fits, the next "é" does not
        assertEquals("é", type(filter, "abc", "éé").toString());
        // 2 left: "a" fits, half of "é" would not
        assertEquals("a", type(filter, "abc", "aé").toString());
        // All 5 bytes are used, so an empty result rejects the keystroke entirely.
        assertEquals("", type(filter, "abcde", "x").toString());
    }

    @Test
    public void stringsAreTruncatedToTheLength() {
        assertEquals("abc", StringUtils.truncate("abcdef", 3));
        assertEquals("ab", StringUtils.truncate("ab", 3));
    }
}
