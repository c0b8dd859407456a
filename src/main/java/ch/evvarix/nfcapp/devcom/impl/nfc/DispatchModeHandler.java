/*
 * Receives tags through NFC foreground dispatch: while enabled, matching tags arrive as an intent
 * that reopens the same activity class. Every call is skipped when the device has no NFC adapter.
 */
package ch.evvarix.nfcapp.devcom.impl.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;

import org.jetbrains.annotations.NotNull;

public final class DispatchModeHandler extends BaseConnectionHandler {

    private final Activity activity;

    private final Intent intent;

    private final NfcAdapter nfcAdapter;

    private final PendingIntent pendingIntent;

    private final String[][] techLists;

    public DispatchModeHandler(@NotNull Activity activity, boolean repeating) {
        super(repeating);
        this.activity = activity;
        // SINGLE_TOP makes an activity already on top receive the tag through onNewIntent instead
        // of a new instance being started.
        intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Each inner array is one required technology set, so a tag matches if it supports IsoDep
        // or NfcA.
        techLists = new String[][] { new String[] { IsoDep.class.getName() }, new String[] { NfcA.class.getName() }};
    }

    @Override
    public void disableReceiver() {
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(activity);
        }
    }

    @Override
    public void enableReceiver() {
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(activity, pendingIntent, null, techLists);
        }
    }

    @Override
    public String getName() {
        return "dispatch mode";
    }

}
