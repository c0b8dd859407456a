/*
 * Describes one device property as an immutable value: where and how it is stored (access mode,
 * EEPROM block, address, length, signedness), how its raw value is converted (offset, scaling
 * factor, decimal places, string encoder/decoder), and flags for cloud upload, privacy and NFC
 * connection handling. The constructor is private, so instances come only from a Builder obtained
 * through deviceProperty(). The Builder's fluent methods change the builder and return it for
 * chaining, and build() then copies its current values. Equality, hash code and toString cover all
 * 24 fields, and the companion supplies a name-extracting Guava function and an identifier
 * pattern.
 */
package ch.evvarix.nfcapp.profile

import androidx.annotation.Keep

import ch.evvarix.nfcapp.devcom.impl.MpOperation
import ch.evvarix.nfcapp.profile.validation.ValidDeviceProperty

import com.google.common.base.Function
import com.google.common.base.Strings

import java.math.BigDecimal

/**
 * Description of a single device property.
 */
@ValidDeviceProperty
class DeviceProperty private constructor(
    val name: String,
    val isWritable: Boolean,
    val type: PropertyType,
    val stringPropertyEncoderDecoder: StringPropertyEncoderDecoder,
    val accessMode: PropertyAccessMode,
    val eepromDataBlockIndex: Int,
    val address: Int,
    val length: Int,
    val isSigned: Boolean,
    val modelId: Int,
    val defaultValue: Any?,
    val devicePropertyId: DevicePropertyId?,
    val isPublishedInCloud: Boolean,
    val refreshOnConfigurationWrite: Boolean,
    val nfcChipSilenceTriggerValue: Int?,
    val closeNfcConnectionOnWrite: Boolean,
    val readOperation: MpOperation?,
    val writeOperation: MpOperation?,
    val isPrivacyRelevant: Boolean,
    val offsetValue: BigDecimal,
    val scalingFactor: BigDecimal,
    val decimalPlaces: Int,
    val cloudUploadType: BaseType?,
    val softwareModuleVersionKey: String?
) {
    /** True if the property cannot be written.  */
    val isReadOnly: Boolean
        get() = !isWritable

    /** Names under which the rest of the app reads the fields above. */
    val propertyName: String get() = name
    val isWritableFlag: Boolean get() = isWritable
    val encoderDecoder: StringPropertyEncoderDecoder get() = stringPropertyEncoderDecoder
    val location: PropertyAccessMode get() = accessMode
    val isRefreshOnConfigurationWrite: Boolean get() = refreshOnConfigurationWrite
    val offset: BigDecimal get() = offsetValue

    /**
     * Compares every field pairwise. BigDecimal fields use BigDecimal.equals, which depends on
     * scale, so a scaling factor of 1 and one of 1.0 make two otherwise identical properties
     * unequal. Adding a field means updating this method, hashCode and the constructor call in
     * build() together.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceProperty) return false
        val that = other
        return name == that.name && isWritable == that.isWritable && type == that.type && stringPropertyEncoderDecoder == that.stringPropertyEncoderDecoder && accessMode == that.accessMode && eepromDataBlockIndex == that.eepromDataBlockIndex && address == that.address && length == that.length && isSigned == that.isSigned && modelId == that.modelId && defaultValue == that.defaultValue && devicePropertyId == that.devicePropertyId && isPublishedInCloud == that.isPublishedInCloud && refreshOnConfigurationWrite == that.refreshOnConfigurationWrite && nfcChipSilenceTriggerValue == that.nfcChipSilenceTriggerValue && closeNfcConnectionOnWrite == that.closeNfcConnectionOnWrite && readOperation == that.readOperation && writeOperation == that.writeOperation && isPrivacyRelevant == that.isPrivacyRelevant && offsetValue == that.offsetValue && scalingFactor == that.scalingFactor && decimalPlaces == that.decimalPlaces && cloudUploadType == that.cloudUploadType && softwareModuleVersionKey == that.softwareModuleVersionKey
    }

    /**
     * Folds the fields in the same order as equals with the multiply-by-31 step, counting booleans
     * as 1 or 0 and nulls as 0, and Int overflow simply wraps. For example, an empty name hashes
     * to 0 and a writable flag then gives 31 * 0 + 1 = 1 before the type is folded in.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + (if (isWritable) 1 else 0)
        result = 31 * result + type.hashCode()
        result = 31 * result + stringPropertyEncoderDecoder.hashCode()
        result = 31 * result + accessMode.hashCode()
        result = 31 * result + eepromDataBlockIndex
        result = 31 * result + address
        result = 31 * result + length
        result = 31 * result + if (isSigned) 1 else 0
        result = 31 * result + modelId
        result = 31 * result + (defaultValue?.hashCode() ?: 0)
        result = 31 * result + (devicePropertyId?.hashCode() ?: 0)
        result = 31 * result + if (isPublishedInCloud) 1 else 0
        result = 31 * result + if (refreshOnConfigurationWrite) 1 else 0
        result = 31 * result + (nfcChipSilenceTriggerValue?.hashCode() ?: 0)
        result = 31 * result + if (closeNfcConnectionOnWrite) 1 else 0
        result = 31 * result + (readOperation?.hashCode() ?: 0)
        result = 31 * result + (writeOperation?.hashCode() ?: 0)
        result = 31 * result + if (isPrivacyRelevant) 1 else 0
        result = 31 * result + offsetValue.hashCode()
        result = 31 * result + scalingFactor.hashCode()
        result = 31 * result + decimalPlaces
        result = 31 * result + (cloudUploadType?.hashCode() ?: 0)
        result = 31 * result + (softwareModuleVersionKey?.hashCode() ?: 0)
        return result
    }

    /**
     * Lists every field as name=value in constructor order, and null values print as null.
     */
    override fun toString(): String {
        return "DeviceProperty(" +
                "name=" + name +
                ", isWritable=" + isWritable +
                ", type=" + type +
                ", stringPropertyEncoderDecoder=" + stringPropertyEncoderDecoder +
                ", accessMode=" + accessMode +
                ", eepromDataBlockIndex=" + eepromDataBlockIndex +
                ", address=" + address +
                ", length=" + length +
                ", isSigned=" + isSigned +
                ", modelId=" + modelId +
                ", defaultValue=" + defaultValue +
                ", devicePropertyId=" + devicePropertyId +
                ", isPublishedInCloud=" + isPublishedInCloud +
                ", refreshOnConfigurationWrite=" + refreshOnConfigurationWrite +
                ", nfcChipSilenceTriggerValue=" + nfcChipSilenceTriggerValue +
                ", closeNfcConnectionOnWrite=" + closeNfcConnectionOnWrite +
                ", readOperation=" + readOperation +
                ", writeOperation=" + writeOperation +
                ", isPrivacyRelevant=" + isPrivacyRelevant +
                ", offsetValue=" + offsetValue +
                ", scalingFactor=" + scalingFactor +
                ", decimalPlaces=" + decimalPlaces +
                ", cloudUploadType=" + cloudUploadType +
                ", softwareModuleVersionKey=" + softwareModuleVersionKey +
                ")"
    }

    @Keep
    class Builder {
        var name: String = ""
        var type: PropertyType = PropertyType.INTEGER
        var writable = false
        var encoderDecoder: StringPropertyEncoderDecoder = StringPropertyEncoderDecoder.NONE
        var accessMode: PropertyAccessMode = PropertyAccessMode.NOT_ON_DEVICE
        var eepromDataBlockIndex = 0
        var address = -1
        var length = 0
        var signed = false
        var modelId = -1
        var defaultValue: Any? = null
        var devicePropertyId: DevicePropertyId? = null
        var isPublishedInCloud = false
        /**
         * JvmSynthetic hides the generated setter from Java, so Java callers see only the fluent
         * setRefreshOnConfigurationWrite that returns the builder.
         */
        @set:JvmSynthetic
        var refreshOnConfigurationWrite = true

        /** Value that triggers an NFC chip silence.  */
        var nfcChipSilenceTriggerValue: Int? = null

        /**
         * When true the connection is closed after doing this write operation.
         */
        @set:JvmSynthetic
        var closeNfcConnectionOnWrite = false

        var readOperation: MpOperation? = null
        var writeOperation: MpOperation? = null
        var isPrivacyRelevant = false
        var offset = BigDecimal.ZERO
        var scalingFactor = BigDecimal.ONE
        var decimalPlaces = 0
        var cloudUploadType: BaseType? = null
        /**
         * No fluent method sets this key, so it stays null unless it is assigned directly on the
         * builder.
         */
        var softwareModuleVersionKey: String? = null

        fun withName(name: String?): Builder {
            // Guava's nullToEmpty turns a null name into an empty string, so build() always
            // receives a non-null name.
            this.name = Strings.nullToEmpty(name)
            return this
        }

        fun withType(type: PropertyType): Builder {
            this.type = type
            return this
        }

        /**
         * This is a one-way switch: the fluent API cannot clear the flag again, and only direct
         * assignment to writable can. signed() works the same way.
         */
        fun writable(): Builder {
            writable = true
            return this
        }

        fun withModelId(modelId: Int): Builder {
            this.modelId = modelId
            return this
        }

        fun atAddress(address: Int): Builder {
            this.address = address
            return this
        }

        fun withReadOperation(readOperation: MpOperation?): Builder {
            this.readOperation = readOperation
            return this
        }

        fun withWriteOperation(writeOperation: MpOperation?): Builder {
            this.writeOperation = writeOperation
            return this
        }

        fun withStringDecoderEncoder(
            stringPropertyEncoderDecoder: StringPropertyEncoderDecoder
        ): Builder {
            // Stored as encoderDecoder and passed to the constructor as
            // stringPropertyEncoderDecoder.
            this.encoderDecoder = stringPropertyEncoderDecoder
            return this
        }

        fun withAccessMode(accessMode: PropertyAccessMode): Builder {
            this.accessMode = accessMode
            return this
        }

        fun withEepromDataBlockIndex(index: Int): Builder {
            eepromDataBlockIndex = index
            return this
        }

        fun withLength(length: Int): Builder {
            this.length = length
            return this
        }

        fun signed(): Builder {
            signed = true
            return this
        }

        fun withDefaultValue(defaultValue: Any?): Builder {
            this.defaultValue = defaultValue
            return this
        }

        fun withDevicePropertyId(devicePropertyId: DevicePropertyId?): Builder {
            this.devicePropertyId = devicePropertyId
            return this
        }

        fun setRefreshOnConfigurationWrite(refreshOnConfigurationWrite: Boolean): Builder {
            this.refreshOnConfigurationWrite = refreshOnConfigurationWrite
            return this
        }

        /**
         * Takes a non-null Int, so once this method sets the value, it can return to null only by
         * assigning the property directly.
         */
        fun setNfcChipSilenceTriggerValue(nfcChipSilenceTriggerValue: Int): Builder {
            this.nfcChipSilenceTriggerValue = nfcChipSilenceTriggerValue
            return this
        }

        fun setCloseNfcConnectionOnWrite(closeNfcConnectionOnWrite: Boolean): Builder {
            this.closeNfcConnectionOnWrite = closeNfcConnectionOnWrite
            return this
        }

        fun isPrivacyRelevant(privacyRelevant: Boolean): Builder {
            isPrivacyRelevant = privacyRelevant
            return this
        }

        /**
         * Kept here as offset, it becomes offsetValue on the built property.
         */
        fun withOffset(offset: BigDecimal): Builder {
            this.offset = offset
            return this
        }

        fun withScaling(scalingFactor: BigDecimal): Builder {
            this.scalingFactor = scalingFactor
            return this
        }

        fun withDecimalPlaces(decimalPlaces: Int): Builder {
            this.decimalPlaces = decimalPlaces
            return this
        }

        fun isPublishedInCloud(v: Boolean): Builder {
            isPublishedInCloud = v
            return this
        }

        fun withCloudUploadType(cloudUploadType: BaseType?): Builder {
            this.cloudUploadType = cloudUploadType
            return this
        }

        /**
         * Passes the current values by position, so the argument order must follow the
         * constructor's parameter list, and nothing here checks the values. Each call creates a
         * new instance, and later changes to the builder do not alter properties already built.
         * Objects such as defaultValue are still passed by reference.
         */
        fun build(): DeviceProperty {
            return DeviceProperty(name, writable, type, encoderDecoder, accessMode, eepromDataBlockIndex, address, length, signed, modelId, defaultValue, devicePropertyId, isPublishedInCloud, refreshOnConfigurationWrite, nfcChipSilenceTriggerValue, closeNfcConnectionOnWrite, readOperation, writeOperation, isPrivacyRelevant, offset, scalingFactor, decimalPlaces, cloudUploadType, softwareModuleVersionKey)
        }
    }

    /**
     * Stateless Guava Function singleton that maps a property to its name, and a null property to
     * an empty string.
     */
    private object NameFunction : Function<DeviceProperty, String> {
        override fun apply(property: DeviceProperty?): String {
            return property?.name ?: ""
        }
    }

    companion object {
        /** Returns a function that extracts the property name for a device property  */
        fun getNameFunction(): Function<DeviceProperty, String> {
            // Returns the same shared instance on every call.
            return NameFunction
        }

        /**
         * JvmStatic lets Java call DeviceProperty.deviceProperty() directly, and each call returns
         * a fresh Builder with default values.
         */
        @JvmStatic
        @Keep
        fun deviceProperty(): Builder {
            return Builder()
        }

        /**
         * Identifier pattern: a letter followed by any letters, digits or underscores. Matched
         * against a whole name, temp_1 passes while 1temp and _temp do not.
         */
        @Suppress("unused")
        val identifierRegex: Regex = """[a-zA-Z][0-9a-zA-Z_]*""".toRegex()

        /**
         * JvmStatic exposes a static getter to Java, and it returns the same Regex instance as
         * identifierRegex.
         */
        @JvmStatic
        val namePattern: Regex get() = identifierRegex
    }
}
