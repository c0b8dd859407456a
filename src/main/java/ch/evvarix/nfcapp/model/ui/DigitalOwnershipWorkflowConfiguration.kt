/*
 * Holds two optional settings for a digital-ownership workflow, readable only through getters.
 * Keep stops code shrinking from removing or renaming the class, and NON_EMPTY leaves null values
 * out of serialized output.
 */
package ch.evvarix.nfcapp.model.ui

import androidx.annotation.Keep

import ch.evvarix.nfcapp.profile.validation.ValidConfigurableWorkflowConfiguration

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

@ValidConfigurableWorkflowConfiguration
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonDeserialize
@Keep
class DigitalOwnershipWorkflowConfiguration {

    private var digitalOwnershipViaDeviceWorkflowName: String? = null

    fun getDigitalOwnershipViaDeviceWorkflowName(): String? = digitalOwnershipViaDeviceWorkflowName

    /**
     * Holds a JavaScriptFunction rather than a Boolean, so callers get null when nothing is set.
     */
    private var isContinueButtonVisible: JavaScriptFunction? = null

    fun isContinueButtonVisible(): JavaScriptFunction? = isContinueButtonVisible
}
