/*
 * Refreshes the cloud status in the background and shows or hides a warning banner in an activity
 * to match that status. pollCloudStateInfo asks the connector to update its status on the
 * secondary coroutine context, then runs the caller's callback back on the primary context.
 * updateCloudStatusInfo only reads the connector's current status info, so it shows a poll's
 * result only once that poll's callback has run.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.view.View
import android.widget.TextView
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.application.CoroutineContextProvider
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudStatusInfo
import ch.evvarix.nfcapp.cloud.CloudStatusLevel
import ch.evvarix.nfcapp.cloud.NetworkStateProvider
import de.trox.flowcheck.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CloudStateUiHandler(
        val cloudConnector: CloudConnectorFactory,
        private val preferences: ApplicationPreferences,
        val coroutineContextProvider: CoroutineContextProvider,
        private val networkStateListener: NetworkStateProvider) {

    fun pollCloudStateInfo(callback: Runnable) {

        // No poll when the cloud is not available or there is no network. In that case
        // the callback is never run.
        if (!preferences.isCloudAvailable() || !networkStateListener.isNetworkAvailable()) {
            return
        }

        // The coroutine starts on the primary context, and only the update call is moved to the
        // secondary context, so the callback runs on the primary context after the update has
        // returned.
        GlobalScope.launch(coroutineContextProvider.getPrimaryContext()) {
            withContext(coroutineContextProvider.getSecondaryContext()) {
                cloudConnector.updateCloudStatus()
            }
            // If updateCloudStatus throws, the coroutine ends before this line and the callback is
            // not run.
            callback.run()
        }
    }

    fun updateCloudStatusInfo(activity: Activity, visible: Boolean) {

        // The banner view may be absent from the activity's layout; the safe calls below then make
        // the visibility change a no-op.
        val cloudStatusInfoController = activity.findViewById<View>(R.id.cloud_status_info)
        val statusInfo = cloudConnector.getCloudStatusInfo()
        // The banner shows only when it is requested visible, the cloud is available,
        // the connector is connected, and the state is a warning level.
        if (!visible ||
                !preferences.isCloudAvailable() ||
                !cloudConnector.isConnected() ||
                !isWarningActive(statusInfo)) {
            cloudStatusInfoController?.visibility = View.GONE
        } else {
            cloudStatusInfoController?.visibility = View.VISIBLE
            val textView = activity.findViewById<TextView>(R.id.cloud_status_info_text)
            textView?.text = getStatusText(activity, statusInfo)
            // With an empty URL no listener is set, so the button keeps whatever listener an
            // earlier call gave it.
            if (statusInfo.url.isNotEmpty()) {
                val moreInformationButton = activity.findViewById<View>(R.id.cloud_status_more_info_button)
                moreInformationButton?.setOnClickListener(MoreInfoClickListener(statusInfo, activity))
            }
        }
    }

    /**
     * Maps each warning level to its HTML text resource; any other level gives an empty string,
     * though updateCloudStatusInfo reaches this only after isWarningActive has ruled those levels
     * out.
     */
    private fun getStatusText(activity: Activity, statusInfo: CloudStatusInfo): CharSequence {
        return when (statusInfo.state) {
            CloudStatusLevel.INCIDENT -> activity.getText(R.string.cloud_incident_warning_html)
            CloudStatusLevel.UPCOMING_MAINTENANCE -> activity.getText(R.string.cloud_upcoming_maintenance_warning_html)
            CloudStatusLevel.CURRENT_MAINTENANCE -> activity.getText(R.string.cloud_current_maintenance_warning_html)
            else -> ""
        }
    }

    private fun isWarningActive(statusInfo: CloudStatusInfo): Boolean {
        return warningTypes.contains(statusInfo.state)
    }

    companion object {
        /**
         * The three levels that make the banner visible; any other state hides it.
         */
        private val warningTypes =
                listOf(CloudStatusLevel.INCIDENT,
                        CloudStatusLevel.UPCOMING_MAINTENANCE,
                        CloudStatusLevel.CURRENT_MAINTENANCE)
    }
}
