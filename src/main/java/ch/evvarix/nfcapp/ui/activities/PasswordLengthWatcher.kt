/*
 * Enables an AlertDialog's positive button only while the watched text is exactly eight characters
 * long, so the dialog has to be shown before text changes arrive.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.AlertDialog
import android.text.Editable
import android.text.TextWatcher

class PasswordLengthWatcher(private val dialog: AlertDialog) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // A null Editable yields a null length, which never equals 8, so the button is disabled in
        // that case.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = (s?.length == 8)
    }

}
