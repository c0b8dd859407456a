/*
 * Describes the two EEPROM sectors by index, page offset and byte size. It converts a 4-byte page
 * number into a byte address inside its sector and leads from sector 0 to sector 1, and
 * SectorAndPage sums these sizes to build absolute offsets.
 */
package ch.evvarix.nfcapp.devcom.impl.cache;

import androidx.annotation.NonNull;

public enum EepromSector {
    SECTOR_0(0, 16, 888),
    SECTOR_1(1, 0, 1024);

    private final int pageOffset;
    private final int size;
    private final int index;

    EepromSector(int index, int pageOffset, int size) {
        this.pageOffset = pageOffset;
        this.size = size;
        this.index = index;
    }

    public final int pageToAddress(int page) {
        // Pages are 4 bytes, so SECTOR_0 page 20 maps to 20*4-16 = 64, while SECTOR_1 page 20 maps
        // to 80.
        return page * 4 - this.pageOffset;
    }

    public final int getPageOffset() {
        return this.pageOffset;
    }

    public final int getIndex() {
        return this.index;
    }

    public final int getSize() {
        return this.size;
    }

    @NonNull
    public final EepromSector nextSector() throws IllegalStateException {
        if (this == SECTOR_0) {
            return SECTOR_1;
        } else {
            throw new IllegalStateException(this + " does not have a next sector");
        }
    }
}
