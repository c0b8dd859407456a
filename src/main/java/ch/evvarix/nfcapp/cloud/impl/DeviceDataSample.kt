/*
 * Renders the map as {"key": sample, ...} using each DataSample's toString; an empty map gives {}.
 */
package ch.evvarix.nfcapp.cloud.impl

import androidx.annotation.Keep

@Keep
open class DeviceDataSample(val values: Map<String, DataSample>) {
    override fun toString(): String {
        return "{${values.entries.joinToString(", ") { "\"${it.key}\": ${it.value}" }}}"
    }
}
