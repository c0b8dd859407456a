/*
 * Value type naming a page within one EepromSector by sector index and page number, with equality
 * and hashing on both fields. getAbsoluteOffset turns the pair into one linear byte offset across
 * all sectors, which NfcCachedDevice uses to locate block headers.
 */
package ch.evvarix.nfcapp.devcom.impl.cache;

import androidx.annotation.NonNull;

public final class SectorAndPage {
    private final int sector;
    private final int page;

    public SectorAndPage(int sector, int page) {
        this.sector = sector;
        this.page = page;
    }

    public final int getAbsoluteOffset() {
        // Sector indices equal to or above the number of EepromSector constants throw
        // IllegalArgumentException.
        if (this.sector >= EepromSector.values().length) {
            throw new IllegalArgumentException(("Illegal sector number in " + this + "}").toString());
        } else {
            int offset = 0;

            // Sum the sizes of all sectors preceding this one
            for (int i = 0; i < this.sector; i++) {
                offset += EepromSector.values()[i].getSize();
            }

            // Example: sector 1, page 2 gives 888 (the size of SECTOR_0) plus 2*4-0, which is 896.
            return offset + EepromSector.values()[this.sector].pageToAddress(this.page);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof SectorAndPage) {
                SectorAndPage that = (SectorAndPage) other;
                if (this.sector == that.sector && this.page == that.page) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal pairs hash alike.
        return this.sector * 31 + this.page;
    }

    @Override
    @NonNull
    public String toString() {
        return "SectorAndPage(sector=" + this.sector + ", page=" + this.page + ")";
    }
}
