/*
 * Holds a datapoint id together with the id used in the cloud. The one-argument constructor uses
 * the datapoint id for both, while the two-argument form prefixes the subprofile, so (heat, temp)
 * gives cloud id heat.temp. Both ids decide equality and hashing.
 */
package ch.evvarix.nfcapp.profile

import androidx.annotation.Keep

@Keep
class DevicePropertyId {
    val datapointId: String
    val cloudId: String

    constructor(datapointId: String) {
        this.datapointId = datapointId
        cloudId = datapointId
    }

    constructor(subprofileId: String, datapointId: String) {
        this.datapointId = datapointId
        cloudId = "$subprofileId.$datapointId"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != DevicePropertyId::class.java) return false
        return cloudId == (other as DevicePropertyId).cloudId && datapointId == other.datapointId
    }

    override fun hashCode(): Int {
        var result = cloudId.hashCode()
        result = 31 * result + datapointId.hashCode()
        return result
    }

    override fun toString(): String {
        return cloudId
    }
}
