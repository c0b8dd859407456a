/*
 * Looks up the views of one parameter row once, at construction, so renderers can reuse them
 * without searching again. The switcher holds a display child and an editor child, and each has
 * its own label and unit. The switcher, displayView and editorView must exist or construction
 * throws; the other views may be null.
 */
package ch.evvarix.nfcapp.ui.parts

import android.view.View
import android.widget.TextView
import android.widget.ViewSwitcher
import ch.ergon.android.util.ui.ViewUtils.findView
import de.trox.flowcheck.R

class ParameterViewHolder(val root: View) {

    val parameterBox = findView(root, R.id.parameter_box)
    val validationMarker = findView(root, R.id.validation_marker)
    val validationMessage = findView(root, R.id.validation_message) as TextView?
    val switcher = findView(root, R.id.switcher) as ViewSwitcher

    val displayLabel = findView(switcher, R.id.displayChild, R.id.label) as TextView?
    private val displayView: View = findView(switcher, R.id.displayView)!!
    val displayUnit = findView(switcher, R.id.displayChild, R.id.unit) as TextView?

    val editorLabel = findView(switcher, R.id.editorChild, R.id.label) as TextView?
    private val editorView: View = findView(switcher, R.id.editorView)!!
    val editorUnit = findView(switcher, R.id.editorChild, R.id.unit) as TextView?
}
