/*
 * Accepts any display parameter with trending support, for isScreenModified; null throws.
 */
package ch.evvarix.nfcapp.model.config.impl

import ch.evvarix.nfcapp.model.ui.DisplayParameter
import com.google.common.base.Predicate

internal object TrendingSupportPredicate : Predicate<DisplayParameter> {
    override fun apply(parameter: DisplayParameter?): Boolean {
        return parameter!!.hasTrendingSupport()
    }
}
