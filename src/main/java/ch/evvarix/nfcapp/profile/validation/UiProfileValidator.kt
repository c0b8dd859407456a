/*
 * Checks a UiProfile against cross-field rules, acting as the Bean Validation validator for
 * ValidUiProfile. Each isValid call turns off the default violation and builds a fresh
 * ProfileRuleChecks. That object runs eleven checks in a fixed order, adds a custom message for
 * each problem and returns false if any check reported one. Every check runs even after an earlier
 * one fails, so a single call lists all problems. Screen images are probed through the Android
 * ContentResolver, and sensor modelling is asked of the BrokeredSlaveDescriptionFactory.
 */
package ch.evvarix.nfcapp.profile.validation

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.DisplayParameter.ButtonAction
import ch.evvarix.nfcapp.model.ui.DisplayParameter.DisplayType
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.BrokeredSlaveDescriptionFactory
import ch.evvarix.nfcapp.profile.BrokeredSlaveDescriptionFactoryImpl.SlaveType
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.InvalidProfileException
import ch.evvarix.nfcapp.profile.ProfileUris
import java.io.FileNotFoundException
import java.util.regex.Matcher
import javax.validation.ConstraintValidator
import javax.validation.ConstraintValidatorContext

class UiProfileValidator constructor(
        androidContext: Context,
        private val brokeredSlaveDescriptionFactory: BrokeredSlaveDescriptionFactory) : ConstraintValidator<ValidUiProfile, UiProfile> {

    /**
     * Fetched once at construction and shared by every later isValid call.
     */
    private val contentResolver = androidContext.contentResolver

    /**
     * Nothing is read from the annotation, so there is no per-annotation setup.
     */
    override fun initialize(constraintAnnotation: ValidUiProfile) {
    }

    override fun isValid(uiProfile: UiProfile, context: ConstraintValidatorContext): Boolean {
        // Without this, the annotation's generic message would be reported next to the specific
        // ones.
        context.disableDefaultConstraintViolation()
        // A new ProfileRuleChecks per call restarts the valid flag at true, so results never leak
        // between profiles checked by the same validator.
        return ProfileRuleChecks(context, uiProfile, contentResolver, brokeredSlaveDescriptionFactory).validate()
    }

    /**
     * Holds the state of one validation run and is discarded afterwards.
     */
    private class ProfileRuleChecks (
            private val context: ConstraintValidatorContext,
            private val uiProfile: UiProfile,
            private val contentResolver: ContentResolver,
            private val brokeredSlaveDescriptionFactory: BrokeredSlaveDescriptionFactory) {

        /**
         * Set to false only by reportViolation and never reset, so one violation makes the whole
         * run fail.
         */
        private var valid: Boolean = true

        private fun reportViolation(message: String) {
            valid = false
            context.buildConstraintViolationWithTemplate(message)
                    .addConstraintViolation()
        }

        /**
         * Runs only when a mid report is configured, and then requires exactly one MID_SENSOR
         * slave.
         */
        private fun checkMidReportRequiresSensor() {
            if (uiProfile.midReportConfiguration != null) {
                checkBrokeredSlave(SlaveType.MID_SENSOR, "mid report can not be configured if component modelling information for the sensor module is not available.")
            }
        }

        private fun checkDigitalOwnershipWorkflow() {
            // A null configuration or a null workflow name skips the check entirely.
            if (uiProfile.digitalOwnershipWorkflowConfiguration?.getDigitalOwnershipViaDeviceWorkflowName() != null) {
                val configurableWorkflows = uiProfile.getConfigurableWorkflows()
                // none() is true on an empty list, so a named workflow fails whenever no
                // configurable workflows exist. The message embeds the whole configuration
                // object's string form.
                if (configurableWorkflows.none { it.name == uiProfile.digitalOwnershipWorkflowConfiguration?.getDigitalOwnershipViaDeviceWorkflowName() }) {
                    reportViolation("deviceOwnershipViaDeviceWorkflowName ${uiProfile.digitalOwnershipWorkflowConfiguration} must reference an existing configurableWorkflow.")
                }
            }
        }

        /**
         * Success means the factory found exactly one slave of the type. Only
         * InvalidProfileException becomes a violation, and any other exception escapes isValid.
         */
        private fun checkBrokeredSlave(slaveType: SlaveType, message: String) {
            try {
                brokeredSlaveDescriptionFactory.getExactlyOneBrokeredSlaveForType(uiProfile.deviceProfile, slaveType)
            } catch (e: InvalidProfileException) {
                reportViolation(message)
            }
        }

         /**
         * If a button with the name START_CALIBRATION_DIALOG is defined, a calibrationConfiguration must be defined in the UI profile.
         */
        private fun checkCalibrationButton() {
            // Only BUTTON parameters count, so a parameter with this name but another display type
            // does not trigger the rule.
            val found = uiProfile.parameters.any {
                it.displayType == DisplayType.BUTTON
                        && it.name == "START_CALIBRATION_DIALOG"
            }
            if (found && uiProfile.calibrationConfiguration == null) {
                reportViolation("If START_CALIBRATION_DIALOG button is referenced, calibration needs to be configured in UiProfile.")
            }
        }

        private fun checkInputHint(parameter: DisplayParameter) {
            // A parameter without an inputHint is skipped, and each string value of the hint is
            // scanned.
            parameter.inputHint?.let { hint ->
                hint.values.values.forEach {
                    val m: Matcher = DisplayParameter.PARAMETER_REFERENCE_PATTERN.matcher(it)
                    // find() walks every match, so each unknown reference is reported separately,
                    // and a repeated unknown name gives repeated violations.
                    while (m.find()) {
                        val reference:String = m.group(1)
                        if (!uiProfile.hasParameter(reference)) {
                            // Kotlin yields the text \$\{name\}. The backslashes stop the Bean
                            // Validation interpolator from evaluating ${...}, so the reference
                            // appears literally.
                            reportViolation("reference to unknown display parameter ('\\$\\{$reference\\}') in inputHint for '${parameter.name}'")
                        }
                    }
                }
            }
        }

        private fun checkInputHints() {
            uiProfile.parameters.forEach { checkInputHint(it) }
        }

        /**
         * If a button with start MID activation is defined, a MidActivationConfiguration has to be defined in the UI profile.
         */
        private fun checkMidActivationButton() {
            val found = uiProfile.parameters.any {
                it.displayType == DisplayType.BUTTON
                        && it.buttonAction == ButtonAction.START_MID_ACTIVATION
            }
            if (found && uiProfile.midActivationConfiguration == null) {
                reportViolation("If START_MID_ACTIVATION button is referenced, mid activation needs to be configured in UiProfile.")
            }
        }

        /**
         * The configuration and activation need to be both present or both absent.
         */
        private fun checkMidConfigurationPair() {
            val configurationMissing: Boolean = uiProfile.midReportConfiguration == null
            val activationMissing:Boolean = uiProfile.midActivationConfiguration == null
            // xor is true only when exactly one part is missing. For example, report configured
            // with activation null gives false xor true, which is a violation.
            if (configurationMissing.xor(activationMissing)) {
                reportViolation("Both mid configuration and activation must be configured")
            }
        }

        /**
         * If a button with a start MID report action is defined, a MidReportConfiguration has to be defined in the UI profile.
         */
        private fun checkMidReportButton() {
            val found = uiProfile.parameters.any {
                it.displayType == DisplayType.BUTTON
                        && it.buttonAction == ButtonAction.START_MID_REPORT
            }
            if (found && uiProfile.midReportConfiguration == null) {
                reportViolation("If START_MID_REPORT button is referenced, mid report needs to be configured in UiProfile.")
            }
        }

        private fun checkOutputPropertiesDisjunct() {
            val allPropertyNames: MutableList<DeviceProperty> = mutableListOf()
            uiProfile.parameters.forEach {
                // Both lists of every parameter go into one pool, so a name that is both output
                // and overridden, even within one parameter, counts twice.
                allPropertyNames.addAll(it.outputDeviceProperties + it.overriddenDeviceProperties)
            }
            // For example, parameter A outputs temp and parameter B overrides temp, so the count
            // for temp is 2. One violation lists all duplicate names together.
            val propertyCounts = allPropertyNames.groupingBy { it.propertyName }.eachCount()
            val duplicates = propertyCounts.filter { it.value > 1 }
            if (duplicates.isNotEmpty()) {
                reportViolation("the 'outputDeviceProperties' of the parameters in the UI profile are not disjunct (duplicates: ${duplicates.keys})")
            }
        }

        /**
         * If a button with reset action is defined, a ResetAndRestartConfiguration has to be defined in the UI profile.
         */
        private fun checkResetButton() {
            val found = uiProfile.parameters.any {
                it.displayType == DisplayType.BUTTON
                        && it.buttonAction == ButtonAction.RESET_CONFIGURATION
            }
            // The safe call fails the check both when the whole configuration is absent and when
            // only its resetConfigurationParameter is.
            if (found && uiProfile.resetAndRestartConfiguration?.resetConfigurationParameter == null) {
                reportViolation("If RESET_CONFIGURATION button is referenced, reset configuration and resetConfigurationParameter needs to be configured in UiProfile.")
            }
        }

        /**
         * If a button with restart action is defined, a ResetAndRestartConfiguration has to be defined in the UI profile.
         */
        private fun checkRestartButton() {
            val found = uiProfile.parameters.any {
                it.displayType == DisplayType.BUTTON
                        && it.buttonAction == ButtonAction.RESTART_DEVICE
            }
            // As with reset, a missing configuration and a missing restartDeviceParameter both
            // count as failures.
            if (found && uiProfile.resetAndRestartConfiguration?.restartDeviceParameter == null) {
                reportViolation("If RESTART_DEVICE button is referenced, reset configuration and restartDeviceParameter needs to be configured in UiProfile.")
            }
        }

        private fun checkScreenImages() {
            uiProfile.screens.forEach { screen ->
                if (screen.image != null && screen.getImageName != null) {
                    // The check does not stop here, so both image sources are still resolved and
                    // probed.
                    reportViolation("both 'image' and 'getImageName' are defined for screen '${screen.layout}'. At most one of the two may be specified.")
                }

                val imageNames:MutableList<String> = mutableListOf()
                screen.image?.let { imageNames.add(it) }
                // The script code is scanned by IMAGE_NAME_REGEX rather than executed, so only
                // literal file names are found.
                screen.getImageName?.code?.let { imageNames.addAll(it.findImageNames()) }
                // Names for which uriFor returns null are dropped and never checked.
                val uris: List<Uri> = imageNames.mapNotNull { ProfileUris.uriFor(it, uiProfile.deviceProfile.source) }
                uris.forEach { uri ->
                    try {
                        // The stream is opened and closed at once purely to test existence. Only
                        // FileNotFoundException is turned into a violation.
                        contentResolver.openInputStream(uri).use { }
                    } catch (e: FileNotFoundException) {
                        reportViolation("image '${uri.path}' is missing (referenced from screen '${screen.layout}')")
                    }
                }
            }
        }

        /**
         * Each check adds its own violations, and the result is read only after all of them have
         * run.
         */
        fun validate(): Boolean {
            checkOutputPropertiesDisjunct()
            checkInputHints()
            checkScreenImages()
            checkCalibrationButton()
            checkMidActivationButton()
            checkMidReportButton()
            checkMidReportRequiresSensor()
            checkMidConfigurationPair()
            checkResetButton()
            checkRestartButton()
            checkDigitalOwnershipWorkflow()
            return valid
        }
    }

    companion object {

        /**
         * The pattern is a letter followed by letters, digits, underscore or hyphen, ending in
         * .png, .jpg or .jpeg, matched case-insensitively. With no boundary, "my.logo.png" yields
         * "logo.png" and "2a.PNG" yields "a.PNG".
         */
        private val IMAGE_NAME_REGEX = Regex("[a-z][a-z0-9_\\-]*\\.(png|jpg|jpeg)", setOf(RegexOption.IGNORE_CASE))

        /**
         * Returns the matches in order of appearance, duplicates included, and an empty list when
         * none match.
         */
        fun String.findImageNames(): List<String> {
            return IMAGE_NAME_REGEX.findAll(this).map { match -> match.value }.toList()
        }
    }
}
