/*
 * Opens the DBFlow database through SQLCipher and supplies the encryption secret from a key that
 * is kept wrapped by the Android keystore. The constructor injects the event log through the
 * application's component, and getCipherSecret uses it to report when the key cannot be obtained.
 */
package ch.evvarix.nfcapp.clouddb;

import android.content.Context;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.application.ApplicationComponent;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.inject.Inject;

import ch.ergon.android.util.AppLog.TaggedLogger;

public class DatabaseCipherSetup extends com.raizlabs.android.dbflow.sqlcipher.SQLCipherOpenHelper {

    private static final TaggedLogger logger = new TaggedLogger(DatabaseCipherSetup.class);

    private final Context context;

    @Inject
    AssistantEventLogEventHandler eventLog;

    /**
     * The context must be the object that implements ApplicationComponent, or the cast throws
     * ClassCastException.
     */
    public DatabaseCipherSetup(Context context, com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition, com.raizlabs.android.dbflow.structure.database.DatabaseHelperListener databaseHooks) {
        super(databaseDefinition, databaseHooks);
        this.context = context;

        ((ApplicationComponent) context).getComponent().inject(this);
    }

    @Override
    protected String getCipherSecret() {
        try {
            DatabaseKeyCipher cipher = new DatabaseKeyCipher(context, "dbKey", "RSA/ECB/PKCS1Padding");
            return cipher.getEncodedKey();
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            logger.debug("Cannot setup database cipher", e);
            final String text = "Cannot setup database cipher";
            eventLog.onEventError(AssistantEventLogEntry.EventId.RUNTIME_ERROR, e);
            // falls back to a fixed password
            return text;
        }
    }
}
