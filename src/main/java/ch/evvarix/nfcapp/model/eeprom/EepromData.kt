package ch.evvarix.nfcapp.model.eeprom

import androidx.annotation.Keep

/**
 * EEPROM image of a device as a list of data blocks. The single-array constructors build one
 * block, and bytes/data/rawBytes read that first block.
 */
@Keep
class EepromData(val blocks: List<EepromDataBlock>) {

    @JvmOverloads
    constructor(data: ByteArray, dataOffset: Int = 0) : this(listOf(EepromDataBlock(data, dataOffset)))

    val bytes: ByteArray?
        get() = blocks.firstOrNull()?.data

    val data: ByteArray?
        get() = bytes

    val rawBytes: ByteArray?
        get() = bytes
}
