/*
 * Holds the user on a blocking dialog until they either turn off debug mode or grant persistent
 * read/write access to a storage folder. A non-cancelable dialog is rebuilt on every resume, and
 * back presses are swallowed. The positive button resets the preference flags and finishes. The
 * negative button opens the system folder picker at the external-storage Evvarix tree. A matching
 * pick persists the grant, stores the URI and finishes; any other result leaves the activity
 * running, and the dialog returns on the next resume.
 */
package ch.evvarix.nfcapp.ui.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.ergon.android.util.AppLog
import dagger.android.AndroidInjection
import de.trox.flowcheck.R
import javax.inject.Inject

class RequestDebugPermissionsActivity : AppCompatActivity() {

    @Inject
    lateinit var applicationPrefs: ApplicationPreferences

    /**
     * Kept so that a resume replaces the old dialog and onDestroy can cancel the current one.
     */
    private var permissionDialog: AlertDialog? = null

    private class OpenDocumentTreeWithFlags(private val flagsForIntent: Int) : ActivityResultContracts.OpenDocumentTree() {
        /**
         * Assigning flags replaces any flags the base intent already carried with the given set.
         */
        override fun createIntent(context: Context, input: Uri?): Intent =
            super.createIntent(context, input).apply { flags = flagsForIntent }
    }

    private val documentTreeLauncher =
        registerForActivityResult(OpenDocumentTreeWithFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION or
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION))
        {
            // A null result means the picker returned no tree; the dialog is shown again on the
            // following resume.
            if (it == null) {
                log.errorMessage("requesting access to document tree failed")
            } else {
                log.info("user opened document tree at uri=$it")
                // The tree is accepted only if its URI string ends with "Evvarix". Any other choice
                // leaves the dialog up.
                if (it.isEvvarixDirectory()) {
                    // The grant is persisted before the URI is saved, so the stored URI stays
                    // usable after a restart.
                    it.persistPermission()
                    applicationPrefs.setDirectoryUri(it)
                    finish()
                } else {
                    log.errorMessage("user chose a tree which seems not to be the Evvarix directory: uri=$it")
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AndroidInjection.inject(this)
    }

    override fun onResume() {
        super.onResume()
        showPermissionDialog()
    }

    override fun onDestroy() {
        permissionDialog?.cancel()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // disable back button for this dialog
    }

    private fun showPermissionDialog() {
        // Prevents showing a window for an activity already finishing, for example right after a
        // successful pick.
        if (isFinishing || isDestroyed)
            return

        // Dismissing the previous dialog keeps repeated resumes from stacking dialogs.
        permissionDialog?.dismiss()
        permissionDialog = createPermissionDialog().also { it.show() }
    }

    private fun createPermissionDialog(): AlertDialog {
        return AlertDialog.Builder(this).apply {
            setTitle(getString(R.string.permission_request_dialog_title))
            setPositiveButton(getString(R.string.permission_request_dialog_button_text_disable_debug_mode)) { _, _ ->
                applicationPrefs.resetFlags()
                finish()
            }
            setMessage(getString(R.string.permission_request_dialog_message_storage))
            setNegativeButton(getString(R.string.permission_request_dialog_button_text_open_permission_dialog)) { _, _ ->
                requestDocumentTreeAccess()
            }
            // Together with the empty onBackPressed, the user can leave only through one of the
            // two buttons.
            setCancelable(false)
        }.create()
    }

    private fun requestDocumentTreeAccess() {
        // The starting location may be null if no DocumentFile can be built, and it is then passed
        // to the picker as null.
        documentTreeLauncher.launch(toTreeDocumentUri(
            "content://com.android.externalstorage.documents/tree/primary%3AEvvarix"))
    }

    /**
     * A plain string check, so a nested tree such as primary%3AData%2FEvvarix also passes.
     */
    private fun Uri.isEvvarixDirectory(): Boolean = toString().endsWith("Evvarix")

    private fun Uri.persistPermission() {
        // Only read and write are persisted, not the prefix flag that was requested.
        contentResolver.takePersistableUriPermission(this, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    }

    private fun toTreeDocumentUri(uriString: String): Uri? = androidx.documentfile.provider.DocumentFile.fromTreeUri(this, uriString.toUri())?.uri

    companion object {
        private val log = AppLog.TaggedLogger(RequestDebugPermissionsActivity::class.java)
        fun start(context: Context) {
            // The intent is built with the application context and started through the caller's
            // context.
            context.startActivity(Intent(context.applicationContext, RequestDebugPermissionsActivity::class.java))
        }
    }
}
