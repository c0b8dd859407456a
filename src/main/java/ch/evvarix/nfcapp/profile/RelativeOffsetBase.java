/*
 * Names the three points an offset can be measured from, with fromCode mapping a numeric code to
 * one of them.
 */
package ch.evvarix.nfcapp.profile;

import kotlin.jvm.JvmStatic;
import kotlin.jvm.internal.DefaultConstructorMarker;

public enum RelativeOffsetBase {
    RELATIVE_TO_EEPROM_START,
    RELATIVE_TO_BLOCK_HEADER_START,
    RELATIVE_TO_BLOCK_DATA_START;
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        // Code 1 is the EEPROM start, 4 the block header start, anything else the block data start.
        @JvmStatic
        public final RelativeOffsetBase fromCode(int offsetBaseCode) {
            if (offsetBaseCode == 1) {
                return RelativeOffsetBase.RELATIVE_TO_EEPROM_START;
            }
            // No code is rejected: for example 0, 2, 3 or a negative code all fall through to the
            // block data start.
            if (offsetBaseCode != 4) {
                return RelativeOffsetBase.RELATIVE_TO_BLOCK_DATA_START;
            }
            return RelativeOffsetBase.RELATIVE_TO_BLOCK_HEADER_START;
        }
    }
}
