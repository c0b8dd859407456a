/*
 * A scan screen that injects its dependencies, swaps in a login menu when dummy login is enabled,
 * and reacts when a configuration is read. onConfigurationRead passes the configuration to a
 * listener and vibrates. It then opens the configuration screen, builds device data cloud requests
 * and sends them if there are any, logging a CloudException instead of rethrowing it. onResume
 * reports any pending logout by the system and defers a render of the state manager to the main
 * thread. onStop empties the cache directory.
 */
package ch.evvarix.nfcapp.ui.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.cloud.CloudLogoutHelper
import ch.evvarix.nfcapp.cloud.CloudRequest
import ch.evvarix.nfcapp.cloud.CloudRequestFactory
import ch.evvarix.nfcapp.model.config.Configuration
import ch.evvarix.nfcapp.model.config.ConfigurationListener
import ch.evvarix.nfcapp.update.VibrationTask
import ch.ergon.android.util.AppLog
import dagger.android.AndroidInjection
import de.trox.flowcheck.R
import javax.inject.Inject

class AssistantScanActivity : ScanActivity() {

    companion object {
        private val logger = AppLog.TaggedLogger(AssistantScanActivity::class.java)
    }

    @Inject
    lateinit var cloudRequestFactory: CloudRequestFactory

    @Inject
    lateinit var loginHandler: MainMenuController

    @Inject
    lateinit var logoutHandler: CloudLogoutHelper

    @Inject
    lateinit var javaScriptPreComputer: ConfigurationListener

    /**
     * With dummy login, the debug menu is removed and the dummy login menu is inflated. The base
     * debug items are then added back and the login items refreshed; otherwise the base menu is
     * used unchanged.
     */
    override fun addOptionsMenu(menu: Menu) {
        if (LoginConfig.isDummyLoginEnabled()) {
            removeDebugMenu(menu)
            menuInflater.inflate(R.menu.dummy_login_menu, menu)
            super.addDebugMenuItems(menu)
            loginHandler.updateMenuItems(menu)
        } else {
            super.addOptionsMenu(menu)
        }
    }

    override fun onBackPressed() {
        // Backs out normally when either flag is set; only when both are false does it ask first,
        // finishing on yes and doing nothing on no.
        if (stateManager.currentState.isPowerOn || stateManager.currentState.isSupported) {
            super.onBackPressed()
        } else {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.exit_application_title)
            builder.setMessage(R.string.exit_application_message)
            builder.setPositiveButton(R.string.yes) { dialog, which ->
                finish()
            }
            builder.setNegativeButton(R.string.no, null)
            builder.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must come before super.onCreate so the lateinit fields are set; reading one
        // before that throws.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The base handler always runs first, and its result is handed in, so the login handler
        // decides the final return value.
        return loginHandler.handleMenuItem(item, this, super.onOptionsItemSelected(item))
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val result = super.onPrepareOptionsMenu(menu)
        // Runs on every menu preparation, and only when dummy login is on while debug mode is off.
        if (!LoginConfig.isDebugModeEnabled() && LoginConfig.isDummyLoginEnabled()) {
            removeDebugMenu(menu)
            menuInflater.inflate(R.menu.dummy_login_menu, menu)
            loginHandler.updateMenuItems(menu)
        }
        return result
    }

    override fun onResume() {
        super.onResume()
        logoutHandler.reportPendingOnSystemLogout(this)
        MainThread.post(Runnable {
            // The posted block may run after the activity began finishing or was destroyed, so
            // rendering is skipped then.
            if (!isFinishing && !isDestroyed) {
                stateManager.render()
            }
        })
    }

    override fun onStop() {
        super.onStop()
        deleteCacheFiles()
    }

    private fun deleteCacheFiles() {
        // listFiles returns null if the cache path is not a readable directory. Delete results are
        // ignored, and non-empty subdirectories are left in place.
        val files = cacheDir.listFiles()
        if (files != null) {
            for (file in files) {
                file.delete()
            }
        }
    }

    override fun onConfigurationRead(configuration: Configuration) {
        javaScriptPreComputer.onConfigurationChanged(configuration)
        nfcSettings.vibrate(VibrationTask.longPulsePattern())
        startActivity(createConfigurationIntent(configuration, false))
        // The configuration screen is already started, so a CloudException here only skips sending
        // the requests.
        try {
            val actions: List<CloudRequest> = cloudRequestFactory.createDeviceDataRequests(configuration)
            if (actions.isNotEmpty()) {
                sendCloudRequests(actions)
            }
        } catch (k1: CloudException) {
            logger.errorMessage("Cloud not available.", k1)
        }
    }
}
