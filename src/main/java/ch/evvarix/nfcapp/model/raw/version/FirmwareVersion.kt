/*
 * Holds a firmware version as a token list read by index as family, major, minor and revision;
 * tokens [1, 2, 3, 45] print as 1 V02.03-0045.
 */
package ch.evvarix.nfcapp.model.raw.version

import ch.ergon.android.util.ByteUtils
import java.io.Serializable
import java.util.ArrayList

typealias LegacyVersion = FirmwareVersion

class FirmwareVersion(private val tokens: List<Int>) : Serializable {
    val family: Int
        get() = tokens[0]
    val major: Int
        get() = tokens[1]
    val minor: Int
        get() = tokens[2]
    val revision: Int
        get() = tokens[3]

    /**
     * Splits the revision into two entries via ByteUtils, giving five entries in all instead of
     * four.
     */
    fun toTokenList(): List<Int> {
        val list: MutableList<Int> = ArrayList(tokens.size + 1)
        list.add(family)
        list.add(major)
        list.add(minor)
        val revisionBytes = ByteUtils.intToBytes(revision, 2)
        list.addAll(ByteUtils.toUnsignedList(revisionBytes))
        return list
    }

    override fun toString(): String {
        return String.format("%d V%02d.%02d-%04d", *tokens.toTypedArray())
    }

    companion object
}
