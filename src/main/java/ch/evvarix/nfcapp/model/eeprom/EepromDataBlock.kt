/*
 * Wraps a byte array with an offset; equality and hashing compare the array contents rather than
 * identity, so two blocks with equal bytes and offset match.
 */
package ch.evvarix.nfcapp.model.eeprom

import androidx.annotation.Keep

@Keep
data class EepromDataBlock @JvmOverloads constructor(val data: ByteArray, val dataOffset: Int = 0) {
    companion object {
        /**
         * A shared zero-length block at offset 0.
         */
        val EMPTY_DATA_BLOCK = EepromDataBlock(ByteArray(0))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as EepromDataBlock
        if (!data.contentEquals(other.data)) return false
        return dataOffset == other.dataOffset
    }

    override fun hashCode(): Int {
        return 31 * data.contentHashCode() + dataOffset
    }
}
