package ch.ergon.android.util.ui

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

class MultilineEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
  override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
    // The back key clears the focus instead of reaching the IME.
    return if (event.keyCode == KeyEvent.KEYCODE_BACK) {
      clearFocus()
      // Returning true marks the event as handled, so it goes no further.
      true
    } else {
      super.onKeyPreIme(keyCode, event)
    }
  }
}
