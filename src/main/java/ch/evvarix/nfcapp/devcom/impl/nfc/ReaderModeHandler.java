/*
 * Receives tags through NFC reader mode for NFC-A and NFC-B, skipping the NDEF check. Each tag
 * goes to the activity as an intent holding EXTRA_TAG, so activities implementing
 * NewIntentListener handle it as in dispatch mode. Calls are skipped when there is no NFC adapter.
 */
package ch.evvarix.nfcapp.devcom.impl.nfc;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;

import ch.evvarix.nfcapp.devcom.impl.NewIntentListener;

import org.jetbrains.annotations.NotNull;

public final class ReaderModeHandler extends BaseConnectionHandler {

    private final Activity activity;

    private final NfcAdapter nfcAdapter;

    private final int readerFlags;

    public ReaderModeHandler(@NotNull Activity activity, boolean repeating) {
        super(repeating);
        this.activity = activity;
        nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        readerFlags = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK;
    }

    @Override
    public void disableReceiver() {
        if (nfcAdapter != null) {
            nfcAdapter.disableReaderMode(activity);
        }
    }

    @Override
    public void enableReceiver() {
        if (nfcAdapter != null) {
            nfcAdapter.enableReaderMode(activity, tag -> {
                // Android runs this callback on a binder thread, not the main thread; an activity
                // that does not implement NewIntentListener drops the tag silently.
                if (activity instanceof NewIntentListener) {
                    Intent intent = new Intent().putExtra(NfcAdapter.EXTRA_TAG, tag);
                    ((NewIntentListener) activity).onNewIntent(intent);
                }
            }, readerFlags, new Bundle());
        }
    }

    @Override
    public String getName() {
        return "reader mode";
    }

}
