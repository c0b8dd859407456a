/*
 * Pairs a value with a privacy flag; toString prints the quoted value, then "privrel:" and the
 * flag.
 */
package ch.evvarix.nfcapp.cloud.impl

import androidx.annotation.Keep

@Keep
open class DataSample(val sample: Any, val isPrivacyRelevant: Boolean) {
    override fun toString(): String {
        return "\"${sample}\"" +
                " privrel: ${isPrivacyRelevant}"
    }
}
