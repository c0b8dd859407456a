package ch.evvarix.nfcapp.devcom.impl;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.view.KeyEvent;

import androidx.appcompat.widget.Toolbar;

import ch.evvarix.nfcapp.application.AppVersionProvider;
import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.assistantlog.ConnectionListener;
import ch.evvarix.nfcapp.ui.activities.BaseActionBarActivity;
import ch.ergon.android.util.AppLog.TaggedLogger;

import de.trox.flowcheck.R;

/**
 * A base Activity implementation to handle the NFC communications with different NFC-tags.
 */
public abstract class NfcActivity extends BaseActionBarActivity implements ConnectionListener, NewIntentListener {

    private static final TaggedLogger LOG = new TaggedLogger(NfcActivity.class);

    DeviceComImpl nfcController;
    ApplicationPreferences preferences;
    AppVersionProvider application;

    // Is set to true when the intent is handled for the first time
    private boolean intentHandled = false;

    /**
     * This will give the application the capability to disable/enable the NFC support through the settings.
     *
     * @return true, the communication is not managed with NFC, otherwise false.
     */
    protected boolean isPreferenceNfcEnabled() {
        return preferences.isTagSupported();
    }

    protected boolean isNfcHandlingActive() {
        return isPreferenceNfcEnabled();
    }

    /**
     * Intents sent by Android when a tag is in range are handled in onResume only if
     * the NFC is supported vy the application.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!intentHandled) {
            intentHandled = true;
            handleIntent(getIntent());
        }
    }

    /**
     * Connects only when the intent carries a tag and isPreferenceNfcEnabled is false.
     */
    private void handleIntent(Intent intent) {
        LOG.debug("Handling %s", intent);
        if (!hasNfcTag(intent) || isPreferenceNfcEnabled()) {
            return;
        } else {
            nfcController.connectFromIntent(intent);
        }
    }

    private boolean hasNfcTag(Intent intent) {
        return intent.hasExtra(NfcAdapter.EXTRA_TAG);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events reach this activity only between start
        // and stop.
        nfcController.addConnectionListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        nfcController.removeConnectionListener(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    // The hardware menu key is handed to the toolbar.
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Keys other than menu get the default handling. The menu key result comes from the
        // app_bar toolbar.
        if (keyCode != KeyEvent.KEYCODE_MENU) {
            return super.onKeyUp(keyCode, event);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        return toolbar.showOverflowMenu();
    }

    protected DeviceComImpl getNfcController() {
        return nfcController;
    }
}
