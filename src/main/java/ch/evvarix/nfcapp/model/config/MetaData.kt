/*
 * Holds the results of one device scan: timestamp, power state, tag UUID, NFC chip type and device
 * feature flags. It is saved to and restored from an Android Bundle under fixed string keys, with
 * enums stored by name. Instances are assembled through Builder, which mutates a private instance
 * and hands out a copy from build(). When binding starts, the timestamp and power state are posted
 * as sticky change events under the same keys used in the bundle.
 */
package ch.evvarix.nfcapp.model.config

import android.content.Context
import android.os.Bundle
import androidx.annotation.Keep
import ch.evvarix.nfcapp.devcom.impl.LockState
import ch.evvarix.nfcapp.devcom.impl.TagType
import ch.ergon.android.util.binding.Binder
import ch.ergon.android.util.binding.ValueChangeEvent
import ch.ergon.android.util.binding.annotation.InitBinding
import java.util.Date
import java.util.Objects

class MetaData : BundleData<MetaData>() {

    private var timestamp: Date? = null
    private var powerState: LockState? = null
    private var tagUUID: String? = null
    private var nfcChipType: TagType? = null
    private var deviceFeatures: Set<ConfigurationFlag> = emptySet()


    /**
     * Holds no context, so getContext always returns null.
     */
    override fun getContext(): Context? = null

    override fun attachContext(context: Context?) {
        // O.M.G. nothing to do here...
    }

    override fun readFromBundle(bundle: Bundle) {
        super.readFromBundle(bundle)

        // Enum names are converted back with valueOf, which throws IllegalArgumentException for a
        // name no longer in the enum.
        powerState = bundle.getString("power")?.let { LockState.valueOf(it) }
        // A missing timestamp leaves the current value in place, whereas power, tag UUID and chip
        // type become null and features become empty when their keys are absent.
        if (bundle.containsKey("timeStamp")) {
            timestamp = Date(bundle.getLong("timeStamp"))
        }
        tagUUID = bundle.getString("tagUUID")
        nfcChipType = bundle.getString("nfcChipType")?.let { TagType.valueOf(it) }
        deviceFeatures = bundle.getStringArray("deviceFeatures")?.map { ConfigurationFlag.valueOf(it) }?.toSet() ?: emptySet()
    }

    override fun writeToBundle(bundle: Bundle) {
        super.writeToBundle(bundle)
        // Null power state, timestamp and chip type are left out of the bundle, while tagUUID is
        // written even when null.
        powerState?.let { bundle.putString("power", it.name) }
        timestamp?.let { bundle.putLong("timeStamp", it.time) }
        bundle.putString("tagUUID", tagUUID)
        nfcChipType?.let { bundle.putString("nfcChipType", it.name) }
        bundle.putStringArray("deviceFeatures", deviceFeatures.map { it.name }.toTypedArray())
    }

    /**
     * Each with or set method changes the single private instance and returns the builder for
     * chaining.
     */
    class Builder {
        private val metaData = MetaData()

        fun withDeviceFeatures(deviceFeatures: Set<ConfigurationFlag>): Builder = metaData.apply {
            // Features are added as a union, so repeated calls accumulate flags rather than
            // replacing them.
            this.deviceFeatures = this.deviceFeatures + deviceFeatures
        }.let { this }

        fun build(): MetaData = metaData.copy()

        fun withPowerState(mpTunnelState: LockState): Builder = metaData.apply {
            powerState = mpTunnelState
        }.let { this }

        fun withNfcChipType(nfcChipType: TagType?): Builder = metaData.apply {
            this.nfcChipType = nfcChipType
        }.let { this }

        fun withTagUUID(tagUUID: String): Builder = metaData.apply {
            this.tagUUID = tagUUID
        }.let { this }

        fun withCurrentTimestamp(): Builder = metaData.apply {
            timestamp = Date()
        }.let { this }

        @Keep
        fun setPowered(isPowered: Boolean): Builder = metaData.apply {
            powerState = if (isPowered) LockState.OPEN else LockState.OFFLINE
        }.let { this }

        @Keep
        fun setTimestamp(timestamp: Date): Builder = metaData.apply {
            // The Date is copied so later changes to the caller's object don't alter the stored
            // timestamp.
            this.timestamp = Date(timestamp.time)
        }.let { this }

    }

    fun getDeviceFeatures(): Set<ConfigurationFlag> = deviceFeatures


    fun getNfcChipType(): TagType? = nfcChipType

    fun getTagUUID(): String? = tagUUID

    /**
     * Returns a new Date each call, so callers cannot change the stored timestamp through the
     * result.
     */
    fun getTimestamp(): Date? = timestamp?.let { Date(it.time) }

    fun getPowerState(): LockState? = powerState

    fun hasDeviceFeature(deviceFeature: ConfigurationFlag): Boolean = deviceFeatures.contains(deviceFeature)

    /**
     * A null power state counts as closed. isPowered below likewise treats null as not powered.
     */
    fun isTunnelOpen(): Boolean = powerState?.isOpen() ?: false

    fun updateTimestamp(date: Date) {
        timestamp = date
    }

    /**
     * The timestamp is part of equality, so two scans with identical results but different times
     * are not equal. hashCode uses the same five fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is MetaData &&
            timestamp == other.timestamp &&
            powerState == other.powerState &&
            tagUUID == other.tagUUID &&
            nfcChipType == other.nfcChipType &&
            deviceFeatures == other.deviceFeatures
        ) return true

        return false
    }

    override fun hashCode() = Objects.hash(timestamp, powerState, tagUUID, nfcChipType, deviceFeatures)

    fun isPowered(): Boolean = powerState?.isAccessible() ?: false

    /**
     * Set only by onInitBinding.
     */
    private lateinit var binding: Binder

    @InitBinding
    fun onInitBinding(binding: Binder) {
        this.binding = binding
        // The timestamp event is posted only when a timestamp exists. The power event is always
        // posted, as false when the power state is null.
        getTimestamp()?.let { this.binding.post(ValueChangeEvent.createSticky(this, "timeStamp", it)) }
        this.binding.post(ValueChangeEvent.createSticky(this, "power", isPowered()))
    }

    companion object MetaDataCompanion
}
