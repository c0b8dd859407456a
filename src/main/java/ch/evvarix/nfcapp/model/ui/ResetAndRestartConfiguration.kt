/*
 * Optional reset and restart settings, each parameter paired with a value; every field is
 * nullable, and the class-level validation annotation checks the fields together.
 */
package ch.evvarix.nfcapp.model.ui

import androidx.annotation.Keep
import ch.evvarix.nfcapp.profile.validation.ValidResetAndRestartConfiguration

@Keep
@ValidResetAndRestartConfiguration
data class ResetAndRestartConfiguration(
    val resetConfigurationParameter: DisplayParameter?,
    val resetConfigurationValue: Any?,
    val restartDeviceParameter: DisplayParameter?,
    val restartDeviceValue: Any?
)
