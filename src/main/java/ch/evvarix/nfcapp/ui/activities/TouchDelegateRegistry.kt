/*
 * Collects the switchable editors of editable parameters per screen and widens the touch area of
 * their display views by fixed dimension resources. Taps just outside a value still reach it.
 * Editors are added with registerSwitchable, and applyTouchDelegates installs the delegates for
 * one screen later. clear drops every registration.
 */
package ch.evvarix.nfcapp.ui.activities

import android.content.res.Resources
import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.Screen
import ch.ergon.android.util.binding.editor.SwitchableEditor
import de.trox.flowcheck.R

class TouchDelegateRegistry(resources: Resources) {

    private val switchablesByScreen = mutableMapOf<Screen, MutableList<SwitchableEditor<*>>>()
    /**
     * The left inset is 0, so the area grows only at the top, right and bottom.
     */
    private val touchArea: Rect =
        Rect(
            0,
            resources.getDimensionPixelSize(R.dimen.param_value_touch_area_increase_top),
            resources.getDimensionPixelSize(R.dimen.param_value_touch_area_increase_right),
            resources.getDimensionPixelSize(R.dimen.param_value_touch_area_increase_bottom)
        )

    fun clear() {
        switchablesByScreen.clear()
    }

    fun applyTouchDelegates(screen: Screen) {
        // Returns silently when the screen has no registered editors or the first editor has no
        // view.
        val switchables = switchablesByScreen[screen] ?: return
        val firstSwitchable = switchables.firstOrNull() ?: return
        val linearLayout = firstSwitchable.view ?: return

        // Posted so that the work runs after layout, when the hit rects hold real positions.
        linearLayout.post {

            switchables.forEach { switchable ->
                val parent = switchable.view
                val editorView = switchable.displayView
                val hitRect = Rect()
                editorView.getHitRect(hitRect)

                // Move the hit rect into the coordinates of the container view
                var childView: View = editorView
                // Walks up from the display view to the container, adding each ancestor's offset.
                // For example, a hit rect at left 10, top 5 inside a child placed at 40, 20 moves
                // to 50, 25.
                while (childView.parent as View != parent) {
                    val child = childView.parent as View
                    hitRect.offsetTo(hitRect.left + child.left, hitRect.top + child.top)
                    childView = child
                }
                hitRect.left -= touchArea.left
                hitRect.top -= touchArea.top
                hitRect.right += touchArea.right
                hitRect.bottom += touchArea.bottom
                // A view keeps one touch delegate, so this replaces any delegate set before on the
                // same container.
                parent.touchDelegate = TouchDelegate(hitRect, editorView)
            }
        }
    }

    fun registerSwitchable(screen: Screen,
                           displayParameter: DisplayParameter,
                           switchableValue: SwitchableEditor<*>) {
        // Non-editable parameters are never registered and so get no enlarged touch area.
        if (displayParameter.editable.isEditable) {
            switchablesByScreen.getOrPut(screen) { arrayListOf() }.add(switchableValue)
        }
    }
}
