/*
 * Shows a live trend chart for one parameter of a device and manages the connection and status
 * screens around it. restoreState reads the device configuration and parameter name from the
 * intent, resolves the trending model and attaches the presenter, and onCreate sets up the chart
 * and saves the current value. Showing the idle status runs refreshState, which either shows a
 * waiting screen or starts polling with the screen kept on. Pressing back while the status can be
 * dismissed stops polling and restores the saved value. It then starts one final read, guarded by
 * cleanupStarted, and returns the device configuration as the result.
 */
package ch.evvarix.nfcapp.ui.activities.trending

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.assistantlog.ConnectionException
import ch.evvarix.nfcapp.assistantlog.DeviceConnectionHolder
import ch.evvarix.nfcapp.model.config.BundleData
import ch.evvarix.nfcapp.model.config.Configuration
import ch.evvarix.nfcapp.model.config.impl.ConfigurationImpl
import ch.evvarix.nfcapp.model.ui.TrendingResolverKt.resolveTrending
import ch.evvarix.nfcapp.profile.DeviceProfileLoader
import ch.evvarix.nfcapp.ui.activities.BaseConfigurationActivity
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl
import ch.evvarix.nfcapp.ui.activities.DeviceStatus
import ch.evvarix.nfcapp.ui.activities.NfcBaseActivity.ErrorState
import ch.evvarix.nfcapp.ui.activities.NfcBaseActivity.InfoState
import ch.evvarix.nfcapp.ui.activities.NfcBaseActivity.ProgressState
import ch.evvarix.nfcapp.ui.activities.OperationState
import ch.evvarix.nfcapp.update.CyclicConfigurationUpdater.CyclicUpdateCallback
import ch.ergon.android.util.AppLog
import ch.ergon.android.util.EmulatorDetector
import ch.ergon.android.util.FileSharingUtil
import com.github.mikephil.charting.charts.LineChart
import dagger.android.AndroidInjection
import de.trox.flowcheck.R
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject

class TrendingActivity : BaseConfigurationActivity() {
    companion object {
        private val LOG = AppLog.TaggedLogger(TrendingActivity::class.java)
        /**
         * Only isReady is true here; showStatus compares against this exact object to decide when
         * to run refreshState.
         */
        private val STATE_IDLE = object : DeviceStatus {
            override fun isReady(): Boolean {
                return true
            }

            override fun isConnected() = false
            override fun isLocked() = false
            override fun isError() = false
            override fun isEnabled() = false
            override fun isSupported() = false
            override fun isPowerOn() = false
        }
        /**
         * Used as currentState when the incoming configuration is incomplete, and registered in
         * registerStates with the not-powered error screen.
         */
        private val STATE_NOT_POWERED = object : DeviceStatus {
            override fun isPowerOn(): Boolean {
                return true
            }

            override fun isLocked(): Boolean {
                return true
            }

            override fun isConnected() = false
            override fun isReady() = false
            override fun isError() = false
            override fun isEnabled() = false
            override fun isSupported() = false
        }
    }

    @Inject
    lateinit var trendingImpl: TrendingPresenter

    override fun showStatus(newState: DeviceStatus) {
        // For the idle state, the status is shown first and refreshState may then call showStatus
        // again with READY or CONVERTER_OFF.
        if (newState == STATE_IDLE) {
            super.showStatus(STATE_IDLE)
            refreshState()
        } else {
            // && binds tighter than ||, so when skipNfcCheck is true (emulator or empty
            // configuration), READY and every error state are dropped; e.g. CONVERTER_UPDATE is
            // still shown, ERROR_TRY_AGAIN is not.
            if (!skipNfcCheck || (newState != OperationState.READY) && !newState.isError())
                super.showStatus(newState)
        }

    }

    override fun onBackPressed() {
        // super.onBackPressed runs in both cases; only a dismissable status also gets the cleanup
        // and the result intent.
        if (isDismissable(currentStatus)) {
            LOG.debug("Stopping cyclic reading. Resetting ControlParameter.")
            stopReading()
            trendingImpl.restoreSavedValue()
            val r = createPendingRunnable()
            // compareAndSet lets the final readValues start at most once per activity instance,
            // even if back is pressed repeatedly.
            if (cleanupStarted.compareAndSet(false, true)) {
                trendingImpl.readValues(ReadCallback(r))
            }

            hideOverlay()
            val resultIntent = Intent()

            val c = trendingImpl.readDeviceConfiguration();
            // RESULT_FIRST_USER tells the caller to read the configuration bundle under
            // "updatedConfig"; "overwriteEdited" is always false here.
            setResult(Activity.RESULT_FIRST_USER, resultIntent
                    .putExtra("updatedConfig", c.toBundle())
                    .putExtra("overwriteEdited", false))
        }
        super.onBackPressed()
    }

    @Inject
    lateinit var deviceProfileFactory: DeviceProfileLoader

    @Inject
    lateinit var applicationPrefs: ApplicationPreferences

    @Inject
    lateinit var assistantEventLogEventHandler: AssistantEventLogEventHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the injected fields are set before base-class
        // setup uses them.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)

        model.setExpertMode(applicationPrefs.isExpertMode())

        setAppBarVisibility(View.VISIBLE)
        findViewById<View>(R.id.text_header_2)!!.visibility = View.GONE
        findViewById<View>(R.id.text_header_3)!!.visibility = View.GONE
        val bottomBarView = findViewById<View>(R.id.bottomBar)!!
        bottomBarView.visibility = View.GONE

        // Inflating with the head container as root attaches the chart layout to it, so the chart
        // can then be found by id.
        View.inflate(this, R.layout.trend_chart, findViewById<View>(R.id.head) as ViewGroup)
        val chartView = findViewById<LineChart>(R.id.trending_chart)!!
        trendingImpl.setupChart(chartView)
        // The saved value is what restoreSavedValue puts back when the user leaves via back.
        trendingImpl.saveCurrentValue()

        // Logged only on first creation, not on recreation from saved state, and only for a
        // non-empty configuration.
        if (savedInstanceState == null && !currentConfiguration.isEmpty) {
            assistantEventLogEventHandler.onEventStart(currentConfiguration,
                    Date(),
                    AssistantEventLogEntry.EventId.TRENDING_STARTED)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.trend_actions_menu, menu)
        menu.findItem(R.id.action_share_screenshot).isVisible = true
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Any menu item added to trend_actions_menu needs a branch here, or selecting it
            // throws.
            R.id.action_share_screenshot -> {
                shareScreenshot()
                true
            }
            else -> throw UnsupportedOperationException("Unknown action item id: ${item.itemId}")
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-shows currentState on each resume unless the converter-off screen is up; for
        // STATE_IDLE this goes back through refreshState and can restart polling.
        if (currentStatus != OperationState.CONVERTER_OFF) {
            showStatus(currentState)
        }
    }

    /**
     * Starts as STATE_IDLE; restoreState switches it to STATE_NOT_POWERED for an incomplete
     * configuration, which shows an error screen instead of polling.
     */
    private var currentState: DeviceStatus = STATE_IDLE

    /**
     * Example: NFC preference off, no tag connected, not on an emulator gives the READY scan
     * prompt; NFC preference on with no converter gives CONVERTER_OFF; any other case starts
     * polling.
     */
    private fun refreshState() {
        if (!isPreferenceNfcEnabled && !nfcController.isTagConnected && !skipNfcCheck) {
            showStatus(OperationState.READY)
        } else if (isPreferenceNfcEnabled && !isConverterConnected) {
            showStatus(OperationState.CONVERTER_OFF)
        } else {
            // The connection is reset only when the NFC preference is on and the check is not
            // skipped.
            if (isPreferenceNfcEnabled && !skipNfcCheck)
                resetConnection(null)
            // The keep-screen-on flag set here is cleared again in stopReading.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            trendingImpl.startPolling()
        }
    }

    private fun stopReading() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        trendingImpl.stopPolling()
    }

    /**
     * True on an emulator; restoreState also sets it for an empty configuration, and only this
     * class can change it.
     */
    var skipNfcCheck = EmulatorDetector.isEmulator()
        private set
    /**
     * Guards the one-time final read in onBackPressed.
     */
    private val cleanupStarted = AtomicBoolean(false)

    override fun onDidReconnect(connection: DeviceConnectionHolder) {
        super.onDidReconnect(connection)
        // Re-showing currentState after a reconnect lets STATE_IDLE restart polling through
        // refreshState.
        showStatus(currentState)
    }

    /**
     * Called when cyclic reading fails.
     */
    fun onCyclicReadFailed(e: Exception) {
        LOG.errorWithException(e, "Cyclic read failed")
        stopReading()
        // Polling is stopped and the device released before any error handling, so no further
        // cyclic reads run.
        releaseDevice()
        if (e is ConnectionException) {
            // A TRY_AGAIN failure with the NFC preference off only vibrates; every other failure,
            // including non-connection exceptions, goes to handleCommunicationError.
            if (e.remedy == ConnectionException.ConnectionRemedy.TRY_AGAIN && !isPreferenceNfcEnabled) {
                vibrateLostConnection()
            } else {
                handleCommunicationError(e)
            }
        } else {
            handleCommunicationError(e)
        }
    }

    override fun onTryingToReconnect(connection: DeviceConnectionHolder) {
        // Does not call super; it hides the overlay and re-shows currentState.
        hideOverlay()
        showStatus(currentState)
    }

    override fun getTitleRes(): Int {
        return R.string.trending_screen_title
    }

    override fun setupViews() {
        // Sets the initial idle screen with the trending subtitle.
        dispatchStatus(STATE_IDLE,
            ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .withTitleResources(titleRes, R.string.trending_screen_configuration_subtitle)
                .build())
    }

    override fun registerStates() {
        // Maps each status to its screen; the "?" message arguments fill the placeholders in those
        // messages.
        notifyStatus(OperationState.READY,
            InfoState()
                .setTitles(titleRes, R.string.calibration_ready_title)
                .setMessageForMode(R.string.scan_ready_message, R.string.scan_ok_message_converter)
                .setIconForMode(R.drawable.nfc_scan_animation, R.drawable.converter_placement_animation)
                .createState())
        notifyStatus(OperationState.CONVERTER_OFF,
            InfoState()
                .setTitles(titleRes, R.string.start_view_title_waiting)
                .setMessage(R.string.start_view_msg_waiting)
                .setMessageArgs("?")
                .setIcon(R.drawable.converter_switch_on_animation)
                .createState())
        notifyStatus(OperationState.CONVERTER_POWER_SAVING, InfoState()
                .setTitles(titleRes, R.string.power_saving_title)
                .setMessage(R.string.power_saving_msg)
                .setIcon(R.drawable.converter_power_saving_animation)
                .createState())
        // Adds a restart button to the power-saving screen that resets the connection with READY
        // as the target status.
        stateManager.getState(OperationState.CONVERTER_POWER_SAVING).setButton(
                R.drawable.ic_restart_nfc, 0,
                View.OnClickListener { resetConnection(OperationState.READY) },
                ContextCompat.getColor(this, R.color.graphics_primary))
        notifyStatus(OperationState.CONVERTER_UPDATE,
                ProgressState()
                        .setTitles(titleRes, R.string.firmware_update_title)
                        .setMessage(R.string.firmware_update_msg)
                        .createState())
        notifyStatus(OperationState.ERROR_TRY_AGAIN, ErrorState()
                .setTitles(titleRes, R.string.communication_error_title)
                .setMessageForMode(R.string.scan_error_message_try_again, R.string.scan_error_message_try_again_converter)
                .createState())
        notifyStatus(OperationState.ERROR_POWER_ON, ErrorState()
                .setTitles(titleRes, R.string.communication_error_title)
                .setMessage(R.string.scan_error_message_power_on)
                .createState())
        notifyStatus(OperationState.ERROR_PROFILE_MISMATCH,
                ErrorState()
                        .setTitles(titleRes, R.string.communication_error_title)
                        .setMessage(R.string.scan_error_message_unsupported_device)
                        .setMessageArgs(getString(R.string.app_name))
                        .createState())
        notifyStatus(OperationState.ERROR_WRONG_TYPE,
                ErrorState()
                        .setTitles(titleRes, R.string.transmit_error_wrongType_title)
                        .setMessageForMode(R.string.trending_error_wrongType_message, R.string.trending_error_wrongType_message_converter)
                        .setMessageArgs("?", "?")
                        .createState())

        notifyStatus(OperationState.ERROR_WRONG_DEVICE,
                ErrorState()
                        .setTitles(titleRes, R.string.transmit_error_wrongDevice_title)
                        .setMessageForMode(R.string.trending_error_wrongDevice_message, R.string.trending_error_wrongDevice_message_converter)
                        .setMessageArgs("?")
                        .createState())

        notifyStatus(OperationState.ERROR_WRONG_POWER_STATE,
                ErrorState()
                .setTitles(titleRes, R.string.communication_error_title)
                .setMessage(R.string.transmit_error_wrongPowerState_message)
                .createState())
        // The not-powered status uses the local object, so it is only shown when restoreState made
        // it currentState.
        notifyStatus(STATE_NOT_POWERED,
                ErrorState()
                .setTitles(titleRes, R.string.initial_configuration_not_powered_title)
                .setMessage(R.string.trending_initial_configuration_not_powered_message)
                .createState())
        notifyStatus(OperationState.ERROR_UNSUPPORTED_TAG,
                ErrorState()
                .setTitles(titleRes, R.string.communication_error_title)
                .setMessage(R.string.scan_error_message_unsupported_tag)
                .setMessageArgs(getString(R.string.app_name))
                .createState())
        notifyStatus(OperationState.ERROR_EEPROM_UNINITIALIZED,
                ErrorState()
                .setTitles(titleRes, R.string.empty)
                .setMessage(R.string.scan_error_message_eeprom_uninitialized)
                .createState())
        stateManager.setPreviewFlags(false, false, false)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        // The "deviceConfiguration" bundle is cast to ConfigurationImpl, so any other
        // configuration type throws here.
        val bundleInput = BundleData.fromBundle(intent.getBundleExtra("deviceConfiguration"), this) as ConfigurationImpl

        if (bundleInput.isEmpty)
            // An empty configuration has nothing to read over NFC, so the NFC checks in showStatus
            // and refreshState are skipped.
            skipNfcCheck = true

        var uiProfile = deviceProfileFactory.getUiProfile(bundleInput.deviceProfile)
        // The "displayParameterName" extra selects which parameter of the UI profile is trended.
        val argument = intent.getStringExtra("displayParameterName")

        val displayParameter = uiProfile.getParameter(argument)
        val trendingConfiguration = displayParameter.trendingConfiguration
        val trendingModel = resolveTrending(uiProfile, trendingConfiguration)
        // The presenter is attached with the resolved model before it builds the UI profile that
        // is applied next.
        trendingImpl.attach(this, trendingModel)
        uiProfile = trendingImpl.buildUiProfile(bundleInput.deviceProfile, uiProfile)
        applyConfiguration(bundleInput, null, uiProfile)
        // An incomplete configuration makes onResume show the not-powered error instead of
        // starting to poll.
        if (!bundleInput.isComplete) {
            currentState = STATE_NOT_POWERED
        }
    }

    /**
     * Both outcomes run the runnable, so the pending step after the final read proceeds whether
     * the read succeeds or fails.
     */
    class ReadCallback(private val runnable: Runnable) : CyclicUpdateCallback {
        override fun onError(e: Exception) {
            LOG.errorWithException(e, "ControlParameters could not be set back. ")
            runnable.run()
        }

        override fun onResult(result: Configuration?) {
            LOG.errorMessage("ControlParameters were set back. ")
            runnable.run()
        }
    }

    private fun shareScreenshot() {
        val view = findViewById<View>(R.id.trending_chart)!!
        // Captures only the chart view and shares it as a PNG under the "trend" name; sharing
        // errors are logged and not rethrown.
        ScreenshotHelper().capture(view, this) { bitmap ->
            try {
                FileSharingUtil.shareBitmapAsPng(this, bitmap, "trend")
            } catch (e: Exception) {
                LOG.errorMessage("Error on sharing screenshot.", e)
            }
        }
    }
}
