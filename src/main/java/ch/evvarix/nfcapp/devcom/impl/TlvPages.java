/*
 * Parses a byte array into a page count and a list of sector and page addresses. Bytes 0 and 1 are
 * skipped and byte 2 holds the page count. From byte 3 on, each pair of bytes is one address.
 */
package ch.evvarix.nfcapp.devcom.impl;

import ch.evvarix.nfcapp.devcom.impl.cache.SectorAndPage;
import ch.ergon.android.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;

public final class TlvPages {

    public static final Companion Companion = new Companion();

    private final List<SectorAndPage> pages;
    private final int pageCount;

    public TlvPages(byte[] raw) throws TagIoException {
        // Together with the check below, the length must be odd and at least 5: three header bytes
        // plus at least one two-byte address.
        if (raw.length < 4)
            throw new TagIoException("Proprietary Acme TLV is too short (" + raw.length + "). " +
                  "It must contain at least one data block page address.");
        if (raw.length % 2 == 0)
            throw new TagIoException("Proprietary Acme TLV has an incomplete page address (" + raw.length + ").");

        // Read as unsigned, so 0xFF gives 255. The value is stored as given and is not compared
        // with the number of addresses parsed.
        pageCount = ByteUtils.toUnsignedInt(raw[2]);

        // every page address consists of a sector byte followed by a page byte
        IntProgression pageStartIndices = RangesKt.step(RangesKt.until(3, raw.length), 2);
        List<SectorAndPage> tempPages = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(pageStartIndices, 10));
        IntIterator iterator = pageStartIndices.iterator();
        while (iterator.hasNext()) {
            // Example: a seven-byte array gives start indices 3 and 5, which yield the addresses
            // (raw[3], raw[4]) and (raw[5], raw[6]).
            int pageStartIndex = iterator.nextInt();
            int sectorId = ByteUtils.toUnsignedInt(raw[pageStartIndex]);
            int pageId = ByteUtils.toUnsignedInt(raw[pageStartIndex + 1]);
            tempPages.add(new SectorAndPage(sectorId, pageId));
        }
        pages = tempPages;
    }

    public List<SectorAndPage> getPages() {
        return pages;
    }

    public int getPageCount() {
        return pageCount;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
