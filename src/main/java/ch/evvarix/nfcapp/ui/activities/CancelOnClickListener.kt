/*
 * Dialog button listener that cancels whichever dialog was clicked, whatever the button index.
 */
package ch.evvarix.nfcapp.ui.activities

import android.content.DialogInterface

internal object CancelOnClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.cancel()
    }
}
