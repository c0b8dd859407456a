/*
 * Keeps the UTF-8 byte length of an edited text within maxBytes. For each edit it adds the bytes
 * kept before and after the replaced range to the bytes inserted, then accepts, shortens or drops
 * the insertion.
 */
package ch.ergon.android.util.ui

import android.text.InputFilter
import android.text.Spanned
import ch.ergon.android.util.ui.ByteArrayResizer.resize
import com.google.common.base.Charsets

class MaxBytesInputFilter(private val maxBytes: Int) : InputFilter {
  override fun filter(
    source: CharSequence,
    start: Int,
    end: Int,
    dest: Spanned,
    dstart: Int,
    dend: Int
  ): CharSequence? {
    val insertedText = source.subSequence(start, end).toString()
    val insertedBytes = insertedText.toByteArray(Charsets.UTF_8)

    // Only text outside dstart..dend survives the edit, so only those bytes compete with the
    // insertion.
    val beforeBytes = if (dstart <= 0) ByteArray(0) else dest.subSequence(0, dstart).toString().toByteArray(Charsets.UTF_8)
    val afterBytes  = if (dend >= dest.length) ByteArray(0) else dest.subSequence(dend, dest.length).toString().toByteArray(Charsets.UTF_8)

    val currentInserted = insertedBytes.size
    val totalIfAccept = beforeBytes.size + currentInserted + afterBytes.size
    if (totalIfAccept <= maxBytes) {
      return null
    }

    // Example: maxBytes 10, 4 bytes before and 3 after, and inserting "äöü" (6 bytes) gives 13, so
    // 3 bytes remain for the insertion.
    val availableForInserted = maxBytes - (beforeBytes.size + afterBytes.size)
    // An empty replacement rejects the whole insertion.
    if (availableForInserted <= 0) {
      return ""
    }

    val truncated = insertedBytes.resize(availableForInserted)
    return String(truncated, Charsets.UTF_8)
  }
}
