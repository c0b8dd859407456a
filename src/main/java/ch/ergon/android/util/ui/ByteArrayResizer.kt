package ch.ergon.android.util.ui

object ByteArrayResizer {

  /**
   * Cuts UTF-8 bytes to at most maxBytes without splitting a character: a cut that would fall on a
   * continuation byte moves back to the start of that character.
   */
  fun ByteArray.resize(maxBytes: Int): ByteArray {
    if (size <= maxBytes) {
      return this
    }
    var end = maxBytes
    while (end > 0 && (this[end].toInt() and 0xC0) == 0x80) {
      end--
    }
    return copyOf(end)
  }
}
