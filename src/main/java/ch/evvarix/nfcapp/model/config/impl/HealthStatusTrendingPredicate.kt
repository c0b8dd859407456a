/*
 * Accepts a display parameter only if it has a health-status getter and trending support; null
 * throws.
 */
package ch.evvarix.nfcapp.model.config.impl

import ch.evvarix.nfcapp.model.ui.DisplayParameter
import com.google.common.base.Predicate

internal object HealthStatusTrendingPredicate : Predicate<DisplayParameter> {
    override fun apply(parameter: DisplayParameter?): Boolean {
        return parameter!!.getHealthStatus != null && parameter.hasTrendingSupport()
    }
}
