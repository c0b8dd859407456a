/*
 * Opens the status info's URL with a view intent when clicked; the URL comes from the status info
 * captured when the listener was created.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import ch.evvarix.nfcapp.cloud.CloudStatusInfo

internal class MoreInfoClickListener(private val statusInfo: CloudStatusInfo, private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(statusInfo.url))
        activity.startActivity(intent)
    }
}
