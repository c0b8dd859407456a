/*
 * Connects an app-bar activity to the injected action bar handler and the Otto event bus. onCreate
 * builds an anonymous subscriber for StatusInfo events. A LOG_OUT status triggers a system-logout
 * notice, and every event redraws the status. The subscriber is registered in onResume and
 * unregistered in onPause, so it only hears events while the activity is resumed. Menu creation
 * and item selection are passed on to the handler.
 */
package ch.evvarix.nfcapp.ui.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import ch.evvarix.nfcapp.cloud.CloudRequest
import ch.evvarix.nfcapp.e.SyncState

import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

import de.trox.flowcheck.R

import javax.inject.Inject

/**
 * Base activity with a toolbar, whose options menu and status display are handled by the action bar handler.
 */
abstract class BaseActionBarActivity : AppCompatActivity() {

    protected var isActivityResumed: Boolean = false
        private set(value) {
            field = value
        }

    @Inject
    protected lateinit var eventBus: Bus

    /**
     * Created in onCreate; the !! in onPause and onResume relies on onCreate having run first.
     */
    private var eventSubscriber: UiMarker? = null

    @Inject
    lateinit var actionBarHandler: MainView

    private fun refreshStatus() {
        actionBarHandler.showStatus(this)
        // Forces onCreateOptionsMenu to run again so the handler can rebuild the menu for the new
        // status.
        supportInvalidateOptionsMenu()
    }

    /**
     * Otto dispatches by the runtime class of the posted object, so subscribers must accept
     * Array<CloudRequest>, not a List.
     */
    fun sendCloudRequests(cloudRequest: List<CloudRequest>) {
        // posts the requests on the event bus
        eventBus.post(cloudRequest.toTypedArray())
    }


    fun logoutUser() {
        actionBarHandler.handleLogoutRequestedByUser(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        eventSubscriber = object : UiMarker {
            @Subscribe
            fun onEvent(statusInfo: StatusInfo) {
                if (statusInfo.status.equals(SyncState.LOG_OUT)) {
                    actionBarHandler.notifyAboutLogoutBySystem(this@BaseActionBarActivity)
                }
                actionBarHandler.showStatus(this@BaseActionBarActivity)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        return actionBarHandler.onCreateOptionsMenu(menu, this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return actionBarHandler.onOptionsItemSelected(item, this)
    }

    override fun onPause() {
        super.onPause()
        isActivityResumed = false
        eventBus.unregister(eventSubscriber!!)
    }

    override fun onResume() {
        super.onResume()
        eventBus.register(eventSubscriber!!)
        isActivityResumed = true
        actionBarHandler.initialze()
        refreshStatus()

        // Checked after the status has been drawn, so the status is shown even when a logout
        // notice follows.
        if (!actionBarHandler.isUserAuthenticated()) {
            actionBarHandler.notifyAboutLogoutBySystem(this)
        }

    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // The layout must contain app_bar and back_button; a missing back button or action bar
        // makes the !! throw.
        val toolbar = findViewById<View>(R.id.app_bar) as Toolbar?
        setSupportActionBar(toolbar)

        // add custom back button
        val actionBar = supportActionBar
        with(actionBar!!) {
            setDisplayShowTitleEnabled(false)
        }
        findViewById<View>(R.id.back_button)!!.setOnClickListener { onBackPressed() }
    }

}
