/*
 * Validates a whole device profile by creating a fresh rule checker for each call, so no violation
 * state carries over between profiles. The checker runs three checks in a fixed order: the rules
 * of the injected property filters object, the placement of closeNfcConnectionOnWrite datapoints,
 * and the uniqueness and access mode of softwareModuleVersionKey datapoints. Every check runs even
 * after an earlier one failed, and each failure adds its own violation. The result is false once
 * any check has added one.
 */
package ch.evvarix.nfcapp.profile.validation

import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.PropertyAccessMode
import ch.evvarix.nfcapp.profile.DeviceProfileValidator as PropertyFilters

import javax.validation.ConstraintValidator
import javax.validation.ConstraintValidatorContext

class DeviceProfileValidator(private val specialPurposeProperties: PropertyFilters)
  : ConstraintValidator<ValidDeviceProfile, DeviceProfile> {

  override fun initialize(constraintAnnotation: ValidDeviceProfile) {
  }

  override fun isValid(deviceProfile: DeviceProfile, context: ConstraintValidatorContext): Boolean {
    // only the violations added by the rule checker are reported, not the default one
    context.disableDefaultConstraintViolation()

    return DeviceProfileRuleChecker(context, deviceProfile, specialPurposeProperties).validate()
  }

  private class DeviceProfileRuleChecker(private val validationContext: ConstraintValidatorContext,
                                         private val profile: DeviceProfile,
                                         private val specialProperties: PropertyFilters) {
    private var valid = true

    fun validate(): Boolean {
      checkSpecialPurposeProperties()
      checkCloseNfcFlags()
      checkSoftwareModuleKeys()
      return valid
    }

    /**
     * Remembers the first flagged datapoint, and any later datapoint without the flag is reported
     * against it; for example, the order A(flag), B, C(flag) reports B. Separately, each flagged
     * datapoint that has EEPROM access is reported.
     */
    private fun checkCloseNfcFlags() {
      var lastCloseNfcProperty: DeviceProperty? = null
      for (property in profile.properties) {
        if (property.closeNfcConnectionOnWrite && property.accessMode.hasEepromAccess()) {
          addViolation("Datapoint ${property.propertyName} with closeNfcConnectionOnWrite is accessible over EEPROM. " +
            "This flag is only supported for datapoints exclusively accessible over MP tunnel.")
        }
        if (lastCloseNfcProperty != null && !property.closeNfcConnectionOnWrite) {
          addViolation("Datapoint ${property.propertyName} without closeNfcConnectionOnWrite flag " +
                        "is defined after datapoint ${lastCloseNfcProperty!!.propertyName} with this flag. " +
                        "Datapoints with closeNfcConnectionOnWrite must be defined after any other datapoints.")
        }
        if (property.closeNfcConnectionOnWrite && lastCloseNfcProperty == null) {
          lastCloseNfcProperty = property
        }
      }
    }

    /**
     * A key is reported at its second and every later use; for example, keys x, y, x report the
     * third datapoint. The access mode of the first keyed datapoint is the reference that every
     * later keyed datapoint must match, and datapoints without a key are ignored.
     */
    private fun checkSoftwareModuleKeys() {
      var seenKeys = mutableSetOf<String>()
      var mode: PropertyAccessMode? = null
      for (property in profile.properties) {
        val smuKey = property.softwareModuleVersionKey
        if (smuKey != null) {
          if (seenKeys.contains(smuKey)) {
            addViolation("Datapoint ${property.propertyName} has softwareModuleVersionKey $smuKey which is used by another datapoint. " +
                          "The same softwareModuleVersionKey can only be used by one datapoint.")
          }
          seenKeys.add(smuKey)

          if (mode == null) {
            mode = property.accessMode
          } else if (mode != property.accessMode) {
            addViolation("Datapoint ${property.propertyName} has a different access mode than other datapoint(s) " +
                          "with a softwareModuleVersionKey. All datapoints with softwareModuleVersionKey must have the same access mode.")
          }
        }
      }
    }

    private fun checkSpecialPurposeProperties() {
      val violations = specialProperties.validate(profile)

      // All messages from the property filters are joined by newlines into a single violation for
      // the profile.
      if (violations.isNotEmpty()) {
        val property = violations.joinToString("\n")
        addViolation("Validation of device profile '${profile.name}' failed:\n$property")
      }
    }

    private fun addViolation(s: String) {
      valid = false
      validationContext.buildConstraintViolationWithTemplate(s).addConstraintViolation()
    }
  }
}
