/*
 * Static helpers shared by TagConnection implementations for checks based on the tag id.
 */
package ch.evvarix.nfcapp.devcom.impl;

import com.google.common.base.Strings;

import java.util.Objects;

public final class TagConnections {

    public static boolean isNullId(TagConnection tag) {
        String id = tag.getTagId();
        // A null or empty id is not treated as a null id. "0000" gives true, while "" gives false.
        if (!Strings.isNullOrEmpty(id)) {
            return TagConnection.zeroMatcher.matchesAllOf(id);
        } else {
            return false;
        }
    }

    /**
     * False when tag1 has no id or tag2 is null.
     */
    public static boolean isSameTag(TagConnection tag1, TagConnection tag2) {
        return tag1.getTagId() != null &&
              (tag2 != null) &&
              Objects.equals(tag1.getTagId(), tag2.getTagId());
    }
}
