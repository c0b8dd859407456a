package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle

/**
 * Handles the Intent with Action [NfcAdapter.ACTION_NDEF_DISCOVERED] by launching the scan activity
 * when a NFC tag is detected.
 * The Tag Parcel object is attached to the extras of the launched Intent.
 */
class NdefDiscoveredActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Forwards the tag to the scan screen and closes itself.
        val newIntent = ScanActivity.createScanIntent()
        val tagParcelable = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
        // Check if this intent has a tag Parcelable and store it in a new Intent
        if (tagParcelable != null) {
            newIntent.putExtra(NfcAdapter.EXTRA_TAG, tagParcelable)
        }
        startActivity(newIntent)
        // Finished so it does not stay on the back stack.
        finish()
    }
}
