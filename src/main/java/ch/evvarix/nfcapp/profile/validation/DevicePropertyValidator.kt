/*
 * Validates a single datapoint definition against the profile it belongs to, through a checker
 * created per call. The checker runs six independent checks: the length of special string and
 * serial formats, reserved script key names, whether the default value can be encoded, the type
 * needed by a silence trigger, cloud upload convertibility, and the type of software module keys.
 * All checks run regardless of earlier failures. Each failure goes through the reporter, which
 * tags the message with the datapoint name and clears its validity flag, and that flag is the
 * result.
 */
package ch.evvarix.nfcapp.profile.validation

import ch.evvarix.nfcapp.devcom.impl.PropertyEncoder
import ch.evvarix.nfcapp.profile.DatapointFormatType
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.DevicePropertyConverter
import ch.evvarix.nfcapp.profile.PropertyType
import ch.evvarix.nfcapp.profile.StringPropertyEncoderDecoder
import ch.evvarix.nfcapp.profile.javascript.StatusKey

import javax.validation.ConstraintValidator
import javax.validation.ConstraintValidatorContext

class DevicePropertyValidator(private val deviceProfile: DeviceProfile)
  : ConstraintValidator<ValidDeviceProperty, DeviceProperty> {

  override fun initialize(constraintAnnotation: ValidDeviceProperty?) {
  }

  override fun isValid(property: DeviceProperty, context: ConstraintValidatorContext): Boolean {
    // only the violations added by the property checker are reported, not the default one
    context.disableDefaultConstraintViolation()

    return DevicePropertyChecker(context, property, deviceProfile).validate()
  }

  private class DevicePropertyChecker(context: ConstraintValidatorContext,
                                      private val property: DeviceProperty,
                                      private val deviceProfile: DeviceProfile) {
    private val reporter = PropertyViolationReporter(context, property)
    private val compatibility = DevicePropertyConverter()

    fun validate(): Boolean {
      checkFormatType()
      checkReservedKeyword()
      checkDefaultValue()
      checkSilenceTriggerType()
      checkCloudUploadType()
      checkSoftwareModuleKeyType()

      return reporter.isValid()
    }

    private fun checkFormatType() {
      // Only SERIAL properties, and STRING properties with a MAC address, IPv4 or firmware version
      // encoder, map to a format; every other property returns here and gets no length check.
      val dataFormat = when {
        property.type == PropertyType.SERIAL -> {
          DatapointFormatType.SERIAL
        }
        property.type == PropertyType.STRING -> {
          when (property.encoderDecoder) {
            StringPropertyEncoderDecoder.MAC_ADDRESS -> DatapointFormatType.MAC_ADDRESS
            StringPropertyEncoderDecoder.IPV4 -> DatapointFormatType.IP_ADDRESS
            StringPropertyEncoderDecoder.FIRMWARE_VERSION -> DatapointFormatType.FIRMWARE_VERSION
            else -> return
          }
        }
        else -> return
      }
      checkFormatLength(DatapointFormatType = dataFormat)
    }

    private fun checkFormatLength(DatapointFormatType: DatapointFormatType) {
      val length = property.length
      val requiredLength = DatapointFormatType.requiredLength
      // Compares the property length with the format's required length; for example, a format
      // requiring 6 with a length of 4 reports "must have length 6 (currently 4)".
      if (requiredLength == null || length != requiredLength) {
        reporter.report("Datapoint with format %s must have length %d (currently %d).", DatapointFormatType.identifier,
          DatapointFormatType.requiredLength, property.length)
      }
    }

    private fun checkReservedKeyword() {
      // Names are compared exactly against the key name of every StatusKey value, so a datapoint
      // cannot reuse any of them.
      val javaScriptInjectionKeyWords = StatusKey.values().map {
        it.keyName
      }

      if (javaScriptInjectionKeyWords.contains(property.propertyName)) {
        reporter.report("Datapoint with name %s is a reserved keyword for the java script injection. Please use a different name.", property.propertyName)
      }
    }

    private fun checkCloudUploadType() {
      val cloudUploadType = property.cloudUploadType
      // Only a property that is published in the cloud and has an explicit upload type is checked,
      // using the converter's convertibility test from the property's own type.
      if (property.isPublishedInCloud && cloudUploadType != null &&
        !compatibility.isConvertible(property.type, cloudUploadType)
      ) {
        reporter.report("cloudUploadType $cloudUploadType incompatible with assistantBaseType ${property.type}")
      }
    }

    private fun checkDefaultValue() {
      val value = property.defaultValue
      if (value != null) {
        // in the end we need to make sure that property's content is compatible to property definition, which encode
        // method effectively does
        try {
          // The encoded result is discarded; the call only serves to see whether encoding throws,
          // and any exception counts as incompatible.
          PropertyEncoder().encode(property, value)
        } catch (e: Exception) {
          reporter.report("Default value (%s) is not compatible with property definition.", property.defaultValue)
        }
      }
    }

    private fun checkSilenceTriggerType() {
      if (property.nfcChipSilenceTriggerValue != null && property.type != PropertyType.INTEGER) {
        reporter.report("Datapoint with nfcChipSilenceTriggerValue must have type int (currently %s)",
          property.type)
      }
    }

    private fun checkSoftwareModuleKeyType() {
      if (property.softwareModuleVersionKey != null && property.type != PropertyType.STRING) {
        reporter.report("softwareModuleVersionKey must be a STRING (was ${property.type})")
      }
    }
  }

  class PropertyViolationReporter(private val validationContext: ConstraintValidatorContext,
                                  private val property: DeviceProperty) {
    private var valid = true

    fun isValid(): Boolean {
      return valid
    }

    /**
     * Formats the message with the arguments, then appends the datapoint name. For example, the
     * format "Default value (%s)..." with "abc" for datapoint 'temp' gives "Default value (abc) is
     * not compatible with property definition. (in datapoint 'temp')".
     */
    fun report(format: String?, vararg args: Any?) {
      valid = false
      var message = String.format(format!!, *args)
      message = String.format("%s (in datapoint '%s')", message, property.propertyName)
      validationContext.buildConstraintViolationWithTemplate(message).addConstraintViolation()
    }
  }

}
