/*
 * Runs the activation flow for a MID device on top of MidControllerImpl, moving the activity
 * through MidActivationStep states. The configuration is read through readCommand and edited in
 * the activity. It is then written through cyclicConfigurationUpdater, limited to the output
 * properties of the configure sections, the commissioning time and the before-write properties.
 * Each write is read back and compared with the edited values. A mismatch triggers one rewrite,
 * tracked by writeRetried. Otherwise the activation property is written alone, and commandCallback
 * decides whether to fetch the final result or keep showing the running step. cyclicRunning guards
 * the locked-state polling started by showWaiting, so a second poll is never started and
 * stopProgress stops only a running one.
 */
package ch.evvarix.nfcapp.ui.activities.mid.activation.flow

import android.os.Handler
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.application.CoroutineContextProvider
import ch.evvarix.nfcapp.assistantlog.CloudEventLoggingSettings
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudReportApi
import ch.evvarix.nfcapp.cloud.NetworkStateProvider
import ch.evvarix.nfcapp.model.config.Configuration
import ch.evvarix.nfcapp.model.config.impl.DirtyFlagMode
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.MidActivationConfiguration
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.evvarix.nfcapp.ui.activities.DeviceStatus
import ch.evvarix.nfcapp.ui.activities.mid.ActivationMode
import ch.evvarix.nfcapp.ui.activities.mid.ActivityHost
import ch.evvarix.nfcapp.ui.activities.mid.activation.MidActivationActivity
import ch.evvarix.nfcapp.ui.activities.mid.activation.MidActivationController
import ch.evvarix.nfcapp.ui.activities.answer.map.MidControllerImpl
import ch.evvarix.nfcapp.update.CyclicConfigurationUpdater
import ch.evvarix.nfcapp.update.ReadConfigurationTask
import ch.ergon.android.util.AppLog
import ch.ergon.android.util.task.CommandResult
import ch.ergon.android.util.task.ResultCallback
import com.squareup.otto.Bus
import java.math.BigDecimal
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Also serves as the CyclicUpdateCallback passed to the polling in showWaiting, so its own
 * onResult and onError receive those polled reads.
 */
class MidActivationPresenter(private val activationActivity: MidActivationActivity,
                             networkStateListener: NetworkStateProvider,
                             cloudConnector: CloudConnectorFactory,
                             cloudRequestExecutor: CloudReportApi,
                             coroutineContextProvider: CoroutineContextProvider,
                             bus: Bus,
                             val cyclicConfigurationUpdater: CyclicConfigurationUpdater,
                             private val readCommand: ReadConfigurationTask,
                             val handler: Handler,
                             logEventHandler: AssistantEventLogEventHandler) :
        MidControllerImpl("midActivation", activationActivity, networkStateListener, cloudConnector, cloudRequestExecutor, coroutineContextProvider, bus, logEventHandler),
        MidActivationController, CyclicConfigurationUpdater.CyclicUpdateCallback {

    /**
     * Set once a read-back mismatch has caused a rewrite. startWriting clears it, so each write
     * run gets exactly one retry.
     */
    var writeRetried = false

    override fun getActivity(): MidActivationActivity = activationActivity

    /**
     * Calls createValueProvider on every access, so each command gets settings built from a fresh
     * value provider.
     */
    internal val commandOptions: CloudEventLoggingSettings
        get() = CloudEventLoggingSettings.Companion.enableWithContext(createValueProvider())


    override fun getUiProfile(): UiProfile = buildUiProfile(midModel.midActivationConfiguration.configureSections)

    /**
     * Uses the same builder as getUiProfile, but over the review sections instead of the configure
     * sections.
     */
    val reviewUiProfile: UiProfile
        get() = buildUiProfile(midModel.midActivationConfiguration.reviewSections)

    /**
     * True only between showWaiting starting the poll and stopProgress stopping it.
     */
    private var cyclicRunning = AtomicBoolean(false)

    /**
     * Accepts only the OK and NOK result steps.
     */
    override fun isStateAllowed(state: DeviceStatus): Boolean {
        return state == MidActivationStep.MID_ACTIVATION_RESULT_OK ||
                state == MidActivationStep.MID_ACTIVATION_RESULT_NOK
    }

    /**
     * Handles the final read after activation. A locked device counts as success and is also sent
     * to the cloud; an unlocked one ends in the NOK step. A null result is ignored, and
     * cancellation does nothing.
     */
    private val resultCallback = object : ResultCallback.SimpleResultCallback<Configuration>() {

        override fun onResult(result: CommandResult<Configuration>?) {
            if (result?.isSuccess == true) {
                activity.applyDeviceConfiguration(result.value)
                val nextState = if (midModel.isLocked) {
                    activity.requestCloudUpdateSilently(result.value)
                    MidActivationStep.MID_ACTIVATION_RESULT_OK
                } else
                    MidActivationStep.MID_ACTIVATION_RESULT_NOK
                activity.applyState(nextState)
            } else if (result != null) {
                activity.handleFailure(result.exception)
            }
        }

        override fun onCancelled() {
        }
    }

    companion object {
        val LOG = AppLog.TaggedLogger(MidActivationPresenter::class.java)
    }

    private fun setIntValue(propertyName: String, value: Any?) {
        // The cast throws ClassCastException for anything but an Int, including null. The property
        // is marked dirty only if the value changes.
        val intVal = value as Int
        val configuration = activity.editedConfiguration
        configuration.setValueByName(propertyName, BigDecimal(intVal), DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED)
    }

    private fun getActivateOutputPropertyName(): String {
        // Takes the first output property of the activateDevice parameter. first() throws
        // NoSuchElementException if there is none.
        return midModel.midActivationConfiguration.activateDevice.outputDeviceProperties.map { it.propertyName }.toList().first()
    }

    private fun storeCommissioningTime() {
        val calendar = Calendar.getInstance()
        // Adds the default zone's raw offset, so the stored value is local standard time, not UTC,
        // and ignores daylight saving. For example, 1000000000000 ms with a +1 h offset becomes
        // 1000003600000 ms.
        val timeSinceEpoch = calendar.timeInMillis + TimeZone.getDefault().rawOffset
        // Integer division drops the milliseconds, so 1000003600999 ms is stored as 1000003600
        // seconds.
        val currentValueInSeconds = BigDecimal(timeSinceEpoch / 1000)

        val propertyName = getOutputPropertyName(midModel.midActivationConfiguration.commissioningTime)

        val configuration = activity.editedConfiguration
        configuration.setValueByName(propertyName, currentValueInSeconds, DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED)
    }

    private fun getOutputPropertyName(parameter: DisplayParameter): String {
        // Uses only the first output property; this throws if the parameter has none.
        return parameter.outputDeviceProperties.map { it.propertyName }.first()
    }

    /**
     * Runs the profile filter's script with the before-write values over the before-write
     * properties; those properties are part of the write set. Any exception is only logged, so
     * review and writing continue without these values.
     */
    private fun applyDevicePropertyValues() {
        try {
            val midConfig = midModel.midActivationConfiguration
            val apply = activity.model

            val deviceProperties = midConfig.beforeWriteOutputDeviceProperties
            val values = midConfig.beforeWriteSetDeviceValues

            val filter = apply.filter
            filter.runScript(values, deviceProperties)


        } catch (e: Exception) {
            LOG.profileError("Exception when setting devicePropertyValues programmatically.", e)
        }
    }

    private fun writeConfigurationToDevice() {
        val configurationToWrite = activity.editedConfiguration
        val propertyNames = collectOutputPropertyNames(midModel.midActivationConfiguration)
        // Matches by property name against the collected list, and the same filter is handed to
        // the verify callback so the read-back covers exactly the written properties.
        val writeFilter = object : DevicePropertyFilter {
            override fun includes(property: DeviceProperty): Boolean {
                return propertyNames.contains(property.propertyName)
            }
        }
        cyclicConfigurationUpdater.writeConfigurationOnly(configurationToWrite, writeFilter, createVerifyCallback(writeFilter), commandOptions)
    }


    override fun showConfiguration() {
        activity.loadProfile(uiProfile)
    }

    /**
     * Used by startReadAgain. A successful read loads the values and moves to the configuration
     * step; a failure goes to handleFailure.
     */
    private val configurationReadCallback: ResultCallback.SimpleResultCallback<Configuration> = object : ResultCallback.SimpleResultCallback<Configuration>() {

        override fun onResult(result: CommandResult<Configuration>?) {
            if (result?.isSuccess == true) {
                activity.applyDeviceConfiguration(result.value)
                activity.applyState(MidActivationStep.MID_ACTIVATION_CONFIGURATION)
            } else if (result != null) {
                activity.handleFailure(result.exception)
            }
        }

        override fun onCancelled() {
        }
    }

    override fun startReadAgain() {
        readCommand.submitWithCallback(commandOptions, configurationReadCallback)
    }

    /**
     * Receives each poll from showWaiting. The locked state leads to a silent cloud update and the
     * OK step. A null result only hides the overlay.
     */
    override fun onResult(result: Configuration?) {
        activity.hideOverlay()
        if (result != null) {
            activity.applyDeviceConfiguration(result)
            if (midModel.isLocked) {
                activity.requestCloudUpdateSilently(result)
                activity.applyState(MidActivationStep.MID_ACTIVATION_RESULT_OK)
            }
        }
    }

    override fun showReviewScreen() {
        activity.loadProfile(reviewUiProfile)
    }

    /**
     * Fills in the commissioning time and the scripted values before the review screen shows them.
     */
    override fun prepareReview() {
        storeCommissioningTime()
        applyDevicePropertyValues()
    }

    override fun stopProgress() {
        // Stops the updater only if this presenter's poll is running, so repeated calls are
        // harmless.
        if (cyclicRunning.get()) {
            cyclicConfigurationUpdater.stop()
            cyclicRunning.set(false)
        }
    }

    override fun onError(error: Exception) {
        stopProgress()
        activity.handleFailure(error)
    }

    override fun startWriting() {
        // prepareReview runs again here, so the commissioning time is taken at write time. The
        // retry flag is also cleared before the first write.
        prepareReview()
        writeRetried = false
        writeConfigurationToDevice()
    }

    override fun showWaiting() {
        // Polls with fixed-delay scheduling every 2 seconds. It reads only the input properties of
        // midLockedCheckParameter and writes nothing (NO_PROPERTIES). Results arrive in this
        // presenter's onResult.
        if (!cyclicRunning.get()) {
            val filter = object : DevicePropertyFilter {
                override fun includes(deviceProperty: DeviceProperty): Boolean {
                    // The name set is rebuilt on every includes call.
                    return midModel.midActivationConfiguration.midLockedCheckParameter.inputDeviceProperties.map { it.propertyName }.toSet().contains(deviceProperty.propertyName)
                }
            }
            cyclicConfigurationUpdater.startCyclicWithDefaults(activity.deviceConfiguration, filter, DevicePropertyFilter.NO_PROPERTIES, 0,
                    CyclicConfigurationUpdater.ScheduleMode.WITH_FIXED_DELAY, 2, TimeUnit.SECONDS, this)
            cyclicRunning.set(true)
        }
    }

    override fun isPending(state: DeviceStatus): Boolean {
        // A NOK result is never reported as pending, whatever the base class decides.
        return super.isPending(state) && state != MidActivationStep.MID_ACTIVATION_RESULT_NOK
    }

    private val readResultRunnable = Runnable {
        showReadResultState()
    }

    override fun startAnimation() {
        // timerDuration is taken in milliseconds by postDelayed. abortActivation cancels this post
        // if it has not yet run.
        handler.postDelayed(readResultRunnable, activity.fullUiProfile.midActivationConfiguration.timerDuration)
    }

    fun showReadResultState() {
        activity.hideOverlay()
        activity.postStateChange(MidActivationStep.READ_RESULT)
    }

    override fun showReadResult() {
        readCommand.submitWithCallback(commandOptions, resultCallback)
    }

    override fun abortActivation() {
        // Cancels only the pending read-result post; it does not stop any polling.
        handler.removeCallbacks(readResultRunnable)

    }

    override fun stopActivation() {
        activity.hideOverlay()
    }

    /**
     * Distinct names keep their first order. For example, sections with outputs a and b,c,
     * commissioning time t and before-write [c, d] give a,b,c,t,c,d, which becomes [a, b, c, t,
     * d].
     */
    fun collectOutputPropertyNames(midConfig: MidActivationConfiguration): List<String> {
        return ((midConfig.configureSections.flatMap { section -> section.parameters } + listOf(midConfig.commissioningTime)).flatMap { part -> part.outputDeviceProperties.map { it.propertyName } } + midConfig.beforeWriteOutputDeviceProperties).distinct()
    }

    /**
     * Receives the result of writing the activation property alone. Unless the condition below
     * holds, the activity stays in the running step.
     */
    val commandCallback = object : CyclicConfigurationUpdater.CyclicUpdateCallback {

        override fun onResult(configuration: Configuration?) {
            activity.showDefaultMessage()
            if (configuration != null) {
                activity.applyDeviceConfiguration(configuration)
            }
            // read the result only once the device reports non-MID and is not locked
            if (activity.midModel.activationState == ActivationMode.NON_MID && !activity.midModel.isLocked) {
                showReadResult()
            } else {
                activity.applyState(MidActivationStep.MID_ACTIVATION_RUNNING)
            }
        }

        override fun onError(error: Exception) {
            stopProgress()
            activity.handleFailure(error)
        }
    }

    /**
     * After the write completes, reads back only the properties that were written. startTime is
     * taken here, so the later delay counts from the start of the read-back.
     */
    fun createVerifyCallback(readPropertyFilter: DevicePropertyFilter): CyclicConfigurationUpdater.CyclicUpdateCallback {
        return object : CyclicConfigurationUpdater.CyclicUpdateCallback {

            override fun onResult(configuration: Configuration?) {
                val startTime = System.currentTimeMillis()
                cyclicConfigurationUpdater.readConfiguration(readPropertyFilter, createReadBackCallback(startTime), activity.editedConfiguration.isEmpty, commandOptions)
            }

            override fun onError(error: Exception) {
                stopProgress()
                activity.handleFailure(error)
            }
        }
    }

    /**
     * A null configuration is ignored. Only visible properties held on the device are compared,
     * and the activation property is left out because it is written separately afterwards.
     */
    fun createReadBackCallback(startTime: Long): CyclicConfigurationUpdater.CyclicUpdateCallback {
        return object : CyclicConfigurationUpdater.CyclicUpdateCallback {
            override fun onResult(configuration: Configuration?) {
                if (configuration != null) {
                    val oldConfiguration = activity.editedConfiguration
                    val deviceProfile = oldConfiguration.deviceProfile
                    // properties whose read-back value differs from the written one, except the activation property
                    val mismatches = deviceProfile.properties.filter {
                        it.propertyName != getActivateOutputPropertyName() &&
                                activity.model.filter.isPropertyVisible(it) && it.accessMode.isOnDevice && oldConfiguration.getValue(it) != configuration.getValue(it)
                    }
                    if (mismatches.isNotEmpty()) {
                        LOG.errorMessage("The following properties cloud not be written correctly: ${mismatches.map { it.propertyName }.toList().joinToString(", ")}")
                        // In this case, try again once
                        if (!writeRetried) {
                            writeRetried = true
                            writeConfigurationToDevice()
                            return
                        }
                        activity.applyState(MidActivationStep.ERROR_PARAMETER_NOT_WRITTEN)
                        return
                    }

                    val model = this@MidActivationPresenter.midModel
                    // Everything is ok
                    activity.applyDeviceConfiguration(configuration)
                    activity.requestCloudUpdateSilently(configuration)

                    val propertyName = getActivateOutputPropertyName()
                    // Sets the activation value in the edited configuration. The filter below then
                    // restricts the next write to that single property.
                    setIntValue(propertyName, midModel.midActivationConfiguration.activateDeviceValue)
                    val filter = object : DevicePropertyFilter {
                        override fun includes(property: DeviceProperty): Boolean {
                            return propertyName == property.propertyName
                        }
                    }
                    val timeSinceRead = System.currentTimeMillis() - startTime
                    val readDelay = 5000L
                    // Makes the activation write start at least 5000 ms after the read-back began.
                    // For example, a read-back of 1200 ms gives a delay of 3800 ms, while 6000 ms
                    // gives 0.
                    val delaySoThatWeWaitATwoSeconds = if (timeSinceRead > readDelay) {
                        LOG.debug("read back after write took $timeSinceRead ms. will not delay start of display loop")
                        0L
                    } else {
                        val delay = (readDelay - timeSinceRead)
                        LOG.debug("read back after write took $timeSinceRead ms. will delay start display loop for $delay ms.")
                        delay
                    }
                    handler.postDelayed({
                        // activity.editedConfiguration is read when the delayed block runs, not
                        // when it is posted.
                        cyclicConfigurationUpdater.writeConfigurationOnly(activity.editedConfiguration, filter, commandCallback, commandOptions)
                    }, delaySoThatWeWaitATwoSeconds)

                }
            }

            override fun onError(error: Exception) {
                // Any read-back failure stops a running poll before reporting the error.
                stopProgress()
                activity.handleFailure(error)
            }

        }
    }


}
