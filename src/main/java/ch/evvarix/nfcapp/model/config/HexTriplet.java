/*
 * Immutable triple of integers with value equality over all three fields. getVersionNumber returns
 * the first field, and toString prints each field in uppercase hex without leading zeros.
 */
package ch.evvarix.nfcapp.model.config;

import android.annotation.SuppressLint;

import com.google.common.base.Objects;

/**
 * Suppresses the lint warning for String.format being called in toString without an explicit
 * Locale.
 */
@SuppressLint("DefaultLocale")
public class HexTriplet {

    private final int first;
    private final int second;
    private final int third;

    public HexTriplet(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public int getVersionNumber() {
        return first;
    }

    public int getThird() {
        return third;
    }

    public int getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof HexTriplet)) return false;

        HexTriplet other = (HexTriplet)obj;
        return this.first == other.first &&
                this.second == other.second &&
                this.third == other.third;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(first, second, third);
    }

    @Override
    public String toString() {
        // Example: (1, 10, 255) formats as 0x(1,A,FF).
        return String.format("0x(%X,%X,%X)", first, second, third);
    }
}
