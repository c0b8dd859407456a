package ch.ergon.android.util.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.ceil

/**
 * A version of [TextView] which has as baseline the baseline of its last line, and has as compound
 * width the box width of its first line.
 */
class TextViewWithLastLineBaseline(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {
  override fun getBaseline(): Int {
    // Before layout exists there are no line positions, so the default baseline is used.
    val layout = layout ?: return super.getBaseline()
    val lineCount = layout.lineCount
    val originalBaseline = super.getBaseline()

    return if (lineCount > 1)
      // Example: line baselines 20 and 60 with an original baseline of 28 give 68.
      layout.getLineBaseline(lineCount - 1) - layout.getLineBaseline(0) + originalBaseline
    else
      originalBaseline
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    layout?.let {
      val lineCount = it.lineCount
      // Rounding up keeps a fractional first-line width from clipping. With no lines the width is
      // 0.
      val compoundWidth = (0 until lineCount)
        .map { line -> ceil(it.getLineWidth(line)).toInt() }
        .firstOrNull() ?: 0
      // Only the width is replaced; the height from super.onMeasure is kept.
      setMeasuredDimension(compoundWidth + compoundPaddingLeft + compoundPaddingRight, measuredHeight)
    }
  }
}
