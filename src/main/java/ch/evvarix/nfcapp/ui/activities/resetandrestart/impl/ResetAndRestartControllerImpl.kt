/*
 * Writes the reset or restart command value into the device configuration and reports the outcome
 * back to ResetAndRestartActivity. confirm first stores the action's value under the property
 * named by the profile, then passes the whole configuration to CyclicConfigurationUpdater. The
 * write callback built in init ends the flow: on success it moves the activity to
 * RESTART_IN_PROGRESS, and on error it hands the exception to the activity's failure handling. The
 * controller accepts only that final step as an allowed state.
 */
package ch.evvarix.nfcapp.ui.activities.resetandrestart.impl

import androidx.annotation.Keep
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.assistantlog.CloudEventLoggingSettings
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.NetworkStateProvider
import ch.evvarix.nfcapp.model.config.Configuration
import ch.evvarix.nfcapp.model.config.impl.DirtyFlagMode
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.evvarix.nfcapp.ui.activities.DeviceStatus
import ch.evvarix.nfcapp.ui.activities.cloudlogin.CloudLoginController
import ch.evvarix.nfcapp.ui.activities.resetandrestart.ResetAndRestartActivity
import ch.evvarix.nfcapp.ui.activities.resetandrestart.ResetAndRestartController
import ch.evvarix.nfcapp.ui.activities.resetandrestart.RestartAction
import ch.evvarix.nfcapp.update.CyclicConfigurationUpdater
import de.trox.flowcheck.R
import java.util.Locale

class ResetAndRestartControllerImpl (activity: ResetAndRestartActivity, networkStateListener: NetworkStateProvider, cloudConnector: CloudConnectorFactory, private val cyclicConfigurationUpdater: CyclicConfigurationUpdater, private val logEventHandler: AssistantEventLogEventHandler) : CloudLoginController(activity, networkStateListener, cloudConnector), ResetAndRestartController {
    /**
     * Holds the concrete activity type so that getActivity can return ResetAndRestartActivity.
     */
    private val activity7: ResetAndRestartActivity
    private val writeCallback: CyclicConfigurationUpdater.CyclicUpdateCallback

    init {
        activity7 = activity
        // Built once and reused for every write; the UI test reaches this same instance through
        // getWriteCallbackForUiTest.
        writeCallback = object : CyclicConfigurationUpdater.CyclicUpdateCallback {
            override fun onResult(configuration: Configuration?) {
                activity.showDefaultMessage()
                activity.applyState(ResetRestartStep.RESTART_IN_PROGRESS)
            }

            override fun onError(exception: Exception) {
                activity.handleFailure(exception)
            }
        }
    }

    private fun writeSelectedValue() {
        val profile = activity.fullUiProfile
        val config = profile.resetAndRestartConfiguration

        // Each !! throws if the profile has no reset/restart configuration or the chosen parameter
        // is missing.
        val parameter: DisplayParameter = when (activity.resetAction) {
            RestartAction.RESET -> config!!.resetConfigurationParameter
            RestartAction.RESTART -> config!!.restartDeviceParameter
        }!!

        // Only the first output property is written; first() throws if the parameter has none.
        val propertyName = parameter.outputDeviceProperties.map {it.propertyName}.first()

        // The stored value must be an Int, or the cast throws; for example, a restart value of 1
        // is written as BigDecimal 1.
        val existingValue = when (activity.resetAction) {
            RestartAction.RESET -> config.resetConfigurationValue
            RestartAction.RESTART -> config.restartDeviceValue
        } as Int

        val currentConfig = activity.currentConfiguration
        currentConfig.setValueByName(propertyName, existingValue.toBigDecimal(), DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED)
    }

    override fun confirm() {
        writeSelectedValue()

        val currentConfig = activity.currentConfiguration
        // The same filter built from the current configuration is passed for both filter arguments
        // of the write.
        val propFilter = DevicePropertyFilter.DevicePropertyFilters.configFilter(currentConfig)
        cyclicConfigurationUpdater.writeConfiguration(currentConfig, propFilter, propFilter, writeCallback, CloudEventLoggingSettings.Companion.enableWithContext(createValueProvider()))
    }

    override fun setBusy(visible: Boolean) {
        activity.uiHandler.showWarning(visible, R.string.reset_configuration_warning_message_html)
    }

    override fun setRestarting(visible: Boolean) {
        activity.uiHandler.setSectionVisible(R.layout.reboot_in_progress, visible)
    }

    @Keep
    fun getWriteCallbackForUiTest(): CyclicConfigurationUpdater.CyclicUpdateCallback? {
        return writeCallback
    }

    /**
     * Identity check, so only the RESTART_IN_PROGRESS step is allowed and every other status
     * returns false.
     */
    override fun isStateAllowed(state: DeviceStatus): Boolean {
        return state === ResetRestartStep.RESTART_IN_PROGRESS
    }

    override fun getAction(): RestartAction = activity.resetAction

    /**
     * Lower-cases with Locale.ROOT so the name does not depend on the device locale, for example
     * RESTART gives "restart".
     */
    override fun getScreenName(): String = action.name.toLowerCase(Locale.ROOT)

    override fun getAnalytics(): AssistantEventLogEventHandler = logEventHandler

    override fun getActivity(): ResetAndRestartActivity = activity7
}
