package ch.evvarix.nfcapp.ui.parts

import android.view.View
import ch.ergon.android.util.binding.StatusEvent
import ch.ergon.android.util.binding.editor.EditorState
import ch.ergon.android.util.binding.editor.EditorStateListener
import ch.ergon.android.util.binding.editor.EditorStyle
import ch.ergon.android.util.binding.editor.InputEditor

/**
 * Renders validation state on top of a delegate, which renders editing states.
 */
class ValidatingRenderer (private val baseRenderer : EditorStateListener,
                          private val viewHolder: ParameterViewHolder) : EditorStateListener {
    /**
     * The base renderer's style must be a ParameterEditorStyle, or construction throws
     * ClassCastException.
     */
    private val style = baseRenderer.style as ParameterEditorStyle

    private fun applyOkState() {
        viewHolder.validationMarker?.visibility = View.INVISIBLE
        viewHolder.switcher.background = style.editingBackground
        viewHolder.parameterBox?.background = null
    }

    private fun hideMessage() {
        viewHolder.validationMessage?.visibility = View.INVISIBLE
    }

    private fun applyEditorState(info: EditorState) {
        // Only EDITING shows the message, in the editing color; the other known states hide it.
        when (info.editState) {
            InputEditor.EditState.UNINITIALIZED -> hideMessage()
            InputEditor.EditState.INITIALIZED -> hideMessage()
            InputEditor.EditState.EDITING -> showMessage(info, StatusEvent.Status.OK)
            InputEditor.EditState.CHANGED -> hideMessage()
            else -> throw IllegalStateException("Unknown editor state: ${info.editState}")
        }
    }

    /**
     * Returns true when it has put a message up, so update skips applyEditorState and the message
     * is not hidden again. For example, ERROR while EDITING keeps the error text in the error
     * color. OK while EDITING clears the error look and then shows the message in the editing
     * color.
     */
    private fun applyValidationState(info: EditorState): Boolean {
        return when (info.validationState) {
            StatusEvent.Status.OK -> {
                applyOkState()
                false
            }
            StatusEvent.Status.OK_WITH_STICKY_TEXT -> {
                applyOkState()
                showMessage(info, StatusEvent.Status.OK_WITH_STICKY_TEXT)
                true
            }
            // WARNING and any unlisted state throw instead of rendering.
            StatusEvent.Status.WARNING -> throw UnsupportedOperationException("No strategy for WARNING defined.")
            StatusEvent.Status.ERROR -> {
                showMessage(info, StatusEvent.Status.ERROR)
                applyErrorState()
                true
            }
            else -> throw IllegalStateException("Unknown validation state: ${info.validationState}")
        }
    }

    private fun applyErrorState() {
        viewHolder.validationMarker?.visibility = View.VISIBLE
        // The error state moves the highlight from the switcher to parameterBox; applyOkState
        // moves it back.
        viewHolder.switcher.background = null
        viewHolder.parameterBox?.background = style.errorBackground
    }

    private fun showMessage(info: EditorState, status : StatusEvent.Status) {
        // Only ERROR uses the error color; OK_WITH_STICKY_TEXT and EDITING use the editing color.
        val color = if (status == StatusEvent.Status.ERROR) {
            style.errorColor
        } else {
            style.editingColor
        }
        viewHolder.validationMessage?.text = info.message
        viewHolder.validationMessage?.setTextColor(color)
        viewHolder.validationMessage?.visibility = View.VISIBLE
    }

    override fun getStyle(): EditorStyle {
        return style
    }

    override fun update(info: EditorState) {
        // The delegate renders first, so anything set here is applied after its changes.
        baseRenderer.update(info)
        if (!applyValidationState(info)) {
            applyEditorState(info)
        }
    }
}
