/*
 * Reads a PKCS12 key store from an Android raw resource given by its resource id. loadKeyStore
 * creates an empty PKCS12 store, fills it from the resource stream with a fixed password, and
 * closes the stream whether or not loading succeeded.
 */
package ch.evvarix.nfcapp.cloud.impl;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;

public class KeyStoreLoader {

    Context context;

    public KeyStoreLoader(Context context) { this.context = context; }

    /**
     * Returns null when no PKCS12 implementation is available. If loading fails, the exception is
     * only printed and the same store object is still returned. An unknown resource id makes
     * openRawResource throw, and that exception is not caught here.
     */
    public KeyStore loadKeyStore(int rawResource) {

        KeyStore keyStore;

        try {
            keyStore = KeyStore.getInstance("PKCS12");
        } catch (KeyStoreException e) {
            e.printStackTrace();
            return null;
        }

        char[] password = "password".toCharArray();
        InputStream is = context.getResources().openRawResource(rawResource);

        try {
            keyStore.load(is, password);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return keyStore;
    }
}
