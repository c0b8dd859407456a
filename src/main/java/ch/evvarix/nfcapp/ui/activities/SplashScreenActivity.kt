/*
 * Shows the splash layout while device profiles reload in the background, then moves on. Each
 * onResume starts a coroutine that reloads the profiles on the IO dispatcher. It pads the wait so
 * the splash stays up for at least SPLASH_DELAY_MS. Back on the main thread, it shows the license
 * dialog or opens the scan screen, but only if the activity is still resumed. onPause cancels the
 * job and clears the flag, so a paused splash never navigates, and the next resume starts the
 * whole sequence again.
 */
package ch.evvarix.nfcapp.ui.activities

import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebView
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.profile.DeviceProfileLoader
import ch.ergon.android.util.AppLog
import ch.ergon.android.util.TimeMeasurement

import com.google.common.base.Charsets
import com.google.common.io.CharStreams

import dagger.android.AndroidInjection

import de.trox.flowcheck.R

import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class SplashScreenActivity : AppCompatActivity() {

    companion object {
        private const val SPLASH_DELAY_MS = 1000
        private const val LAYOUT_TOP_PADDING: Int = 10
        private val log: AppLog.TaggedLogger = AppLog.TaggedLogger(SplashScreenActivity::class.java)
    }

    /**
     * Set at the end of onResume; a Main-dispatched launch runs its body later, so the flag is
     * already true when the coroutine checks it, unless a pause has cleared it.
     */
    private var resumed: Boolean = false

    private var splashJob: Job? = null

    @Inject
    lateinit var deviceProfileFactory: DeviceProfileLoader

    @Inject
    lateinit var applicationPrefs: ApplicationPreferences

    private fun isLicenseCheckRequired() = false

    private fun showLicenseDialog() {
        // create webView
        val container = RelativeLayout(this)
        val webView = WebView(this)
        container.setPadding(0, LAYOUT_TOP_PADDING, 0, 0)
        container.addView(webView)
        webView.isHorizontalScrollBarEnabled = false

        // load licenses text from resources
        val inputStream = resources.openRawResource(R.raw.licenses)
        try {
            // use closes the reader; the asset base URL makes relative references in the HTML
            // resolve to app assets, and a null MIME type is treated as text/html.
            InputStreamReader(inputStream, Charsets.UTF_8).use { webView.loadDataWithBaseURL("file:///android_asset/", CharStreams.toString(it), null, null, null) }
        } catch (e: IOException) {
            log.errorWithException(e, "Failed to read raw resource licenses.html")
        }

        AlertDialog.Builder(this, R.style.EvvarixDialogStyle)
                .setCancelable(false)
                .setView(container)
                .setOnKeyListener(android.content.DialogInterface.OnKeyListener { dialogInterface, i, _ ->
                    if (i == KeyEvent.KEYCODE_BACK) {
                        dialogInterface.dismiss()

                        // TODO: is this reasonable ?
                        finish()
                    }
                    true
                })
                .setPositiveButton(getString(R.string.end_user_Licence_agreement_agree_button_text), { _, _ ->
                    applicationPrefs.setFlag("ch.evvarix.nfcapp.end_use_licence_agreement_confirmed", true)
                    openScanScreen()
                })
                .setNegativeButton(getString(R.string.end_user_Licence_agreement_disagree_button_text), { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    finish()
                })
                .create().show()
    }

    /**
     * Open so subclasses can swap the target; finish removes the splash from the back stack.
     */
    protected open fun openScanScreen() {
        startActivity(ScanActivity.createScanIntent())
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injects before super.onCreate so the lateinit fields are set before anything can use
        // them.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
    }

    override fun onPause() {
        resumed = false
        splashJob?.cancel()
        splashJob = null
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Cancels a job left from an earlier resume before starting a new one.
        splashJob?.cancel()
        splashJob = GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                val time = TimeMeasurement.start()

                // reload device profiles in background
                deviceProfileFactory.reloadProfiles()

                // ensure the splash screen is visible for SPLASH_DELAY_MS
                val pause = SPLASH_DELAY_MS - time.elapsed(TimeUnit.MILLISECONDS)
                if (pause > 0) {
                    delay(pause)
                }
            }
            if (isLicenseCheckRequired()) {
                // Skips navigation if the activity was paused while profiles were loading.
                if (resumed) {
                    showLicenseDialog()
                }
            } else {
                if (resumed) {
                    openScanScreen()
                }
            }
        }
        resumed = true
    }
}
