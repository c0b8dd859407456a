/*
 * Maps a section to its parameters so isScreenModified can flatten a screen's sections.
 */
package ch.evvarix.nfcapp.model.config.impl

import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.Section
import com.google.common.base.Function

internal object SectionParametersForTrending : Function<Section, Iterable<DisplayParameter>> {
    override fun apply(section: Section?): Iterable<DisplayParameter> {
        return section!!.parameters
    }
}
