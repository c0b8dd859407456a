/*
 * Drives an activity's options menu and status text, and handles logout by the user or the system.
 * setStatus stores a sync state, and every state other than WRITE_REQUIRED is stored as
 * WRITE_DONE. showStatus, which onCreateOptionsMenu also calls, draws that stored state on the UI
 * thread: the text animates for WRITE_REQUIRED and uses the regular color otherwise. Both logout
 * paths end in invalidateOptionsMenu so the menu is rebuilt, and the user counts as authenticated
 * whenever the connector returns a non-null connection status.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.content.res.Resources
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudLogoutHelper
import ch.evvarix.nfcapp.e.SyncState
import de.trox.flowcheck.R
import javax.inject.Inject

class ActionBarHandlerImpl @Inject constructor(
        private val cloudConnector: CloudConnectorFactory,
        private val cloudLogoutHandler: CloudLogoutHelper
) : StatusTextActivityBase(), MainView {

    /**
     * Starts as WRITE_DONE, so until setStatus is called showStatus draws blank text in the
     * regular color.
     */
    private var currentStatus: SyncState = SyncState.WRITE_DONE

    /**
     * Only WRITE_REQUIRED has text; every other state yields an empty string, so the view is made
     * visible but stays blank.
     */
    private fun getTextForStatus(status: SyncState, r: Resources): CharSequence {
        return when (status) {
            SyncState.WRITE_REQUIRED -> r.getText(R.string.status_text_write_required)
            else -> ""
        }
    }

    override fun handleLogoutRequestedByUser(activity: Activity) {
        // The menu is only invalidated when the logout helper invokes this callback, not directly
        // after logout is called.
        cloudLogoutHandler.logout(activity) {
            activity.invalidateOptionsMenu()
        }
    }

    override fun initialze() {
        // Nothing to initialize.
    }

    override fun isUserAuthenticated(): Boolean {
        return cloudConnector.fetchConnectionStatus() != null
    }

    override fun notifyAboutLogoutBySystem(activity: Activity) {
        activity.invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu, activity: Activity): Boolean {
        val inflater: MenuInflater = activity.menuInflater
        inflater.inflate(R.menu.settings_menu, menu)
        showStatus(activity)
        return true
    }

    /**
     * True marks the two handled items; false leaves any other item to other handlers.
     */
    override fun onOptionsItemSelected(item: MenuItem, activity: Activity) = when (item.itemId) {
        R.id.action_contactSupport -> {
            openSupportUrl(activity)
            true
        }
        R.id.action_showSettings -> {
            showSettings(activity)
            true
        }
        else -> false
    }

    override fun setStatus(event: StatusInfo) {
        // Any state other than WRITE_REQUIRED collapses to WRITE_DONE, so showStatus only ever
        // sees these two values.
        currentStatus = if (event.status == SyncState.WRITE_REQUIRED) SyncState.WRITE_REQUIRED else SyncState.WRITE_DONE
    }

    override fun showStatus(activity: Activity) {
        // The stored state is read when the block runs on the UI thread, not when showStatus is
        // called.
        activity.runOnUiThread {
            val statusTextView = getStatusView(activity)
            statusTextView.text = getTextForStatus(currentStatus, activity.resources)
            // A previous click listener and animation are cleared first, so repeated calls don't
            // stack them before addListener attaches a fresh listener.
            statusTextView.setOnClickListener(null)
            endStatusTextAnimation()
            when (currentStatus) {
                SyncState.WRITE_REQUIRED -> startStatusTextAnimation(activity)
                else -> statusTextView.setTextColor(getRegularTextColor(activity))
            }
            addListener(statusTextView)
            statusTextView.visibility = View.VISIBLE
        }
    }

}
