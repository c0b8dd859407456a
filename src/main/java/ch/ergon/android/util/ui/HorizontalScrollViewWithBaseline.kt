package ch.ergon.android.util.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

/**
 * A [HorizontalScrollView] whose baseline is the baseline of its child, so it aligns with text in
 * a baseline-aligned row.
 */
class HorizontalScrollViewWithBaseline(context: Context, attrs: AttributeSet) : HorizontalScrollView(context, attrs) {
  override fun getBaseline(): Int {
    val child = getChildAt(0) ?: return super.getBaseline()
    val childBaseline = child.baseline
    return if (childBaseline == -1) super.getBaseline() else child.top + childBaseline
  }
}
