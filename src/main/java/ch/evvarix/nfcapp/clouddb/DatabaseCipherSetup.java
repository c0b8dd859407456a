package ch.evvarix.nfcapp.clouddb;

import android.content.Context;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.application.BaseApplication;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.inject.Inject;

import ch.ergon.android.util.TaggedLogger;

/**
 * Supplies the database password from DatabaseKeyCipher; the key alias and the key file are both
 * named "dbKey".
 */
public class DatabaseCipherSetup extends d.e.a.a.g.b_2 {

    private static final TaggedLogger logger = new TaggedLogger(DatabaseCipherSetup.class);

    private final Context context;

    @Inject
    AssistantEventLogEventHandler eventLog;

    public DatabaseCipherSetup(Context context, com.raizlabs.android.dbflow.config.c_2 databaseDefinition, d.e.a.a.h.j.f_2 databaseHooks) {
        super(databaseDefinition, databaseHooks);
        this.context = context;

        ((BaseApplication) context).getComponent().inject(this);
    }

    @Override
    protected String c() {
        try {
            DatabaseKeyCipher cipher = new DatabaseKeyCipher(context, "dbKey", "RSA/ECB/PKCS1Padding");
            return cipher.getEncodedKey();
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            logger.debug2("Cannot setup database cipher", e);
            final String text = "Cannot setup database cipher";
            eventLog.onEventError(AssistantEventLogEntry.EventId.RUNTIME_ERROR, e);
            // falls back to a fixed password
            return text;
        }
    }
}
