package ch.evvarix.nfcapp.devcom.impl;

import android.content.Intent;

/**
 * NfcActivity implements this and forwards each new intent to its tag handling.
 */
public interface NewIntentListener {


    /**
     * Will be called when the {@link android.app.Activity#onNewIntent(Intent)} callback is received by the application.
     * @param intent the new intent
     */
    void onNewIntent(Intent intent);
}
