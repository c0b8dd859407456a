package ch.evvarix.nfcapp.application;

import android.content.Context;

import ch.evvarix.nfcapp.clouddb.CloudRequestColumns;
import ch.ergon.android.util.TaggedLogger;

import com.raizlabs.android.dbflow.config.FlowManager;

public class DatabaseConfigurator implements ApplicationConfigurator {
    public static final Companion Companion = new Companion(null);
    private static final TaggedLogger LOG = new TaggedLogger(DatabaseConfigurator.class);

    /**
     * Registers the CloudRequestColumns database with DatabaseCipherSetup as its open helper.
     */
    private final void initDatabase(Context context) {
        try {
            com.raizlabs.android.dbflow.config.b_2 databaseConfig = new com.raizlabs.android.dbflow.config.b_2.a(CloudRequestColumns.class)
                    .b(new DatabaseHelperFactory(context)).a();
            FlowManager.o(new com.raizlabs.android.dbflow.config.e_2.a(context).c(true).a(databaseConfig).b());
        } catch (UnsatisfiedLinkError e) {
            // Fall back to the default configuration without the custom open helper
            LOG.warn2("Could not setup DB");
            FlowManager.o(new com.raizlabs.android.dbflow.config.e_2.a(context).c(true).b());
        }
    }

    /**
     * If the first init throws any Exception, the database file is deleted, so stored data is
     * lost, and init is retried once. A second failure propagates out of configure.
     */
    private final void setupDatabase(Context context) {
        try {
            initDatabase(context);
        } catch (Exception e) {
            LOG.warn2("Could not init DB, recreate");
            // The file name is looked up under the "ApplicationDatabase" name before deletion.
            com.raizlabs.android.dbflow.config.c_2 database = FlowManager.d("ApplicationDatabase");
            kotlin.k0.e.l.d(database, "FlowManager.getDatabase(ApplicationDatabase.NAME)");
            String databaseFileName = database.j();
            kotlin.k0.e.l.d(databaseFileName, "FlowManager.getDatabase(\u2026se.NAME).databaseFileName");
            context.deleteDatabase(databaseFileName);
            initDatabase(context);
        }
    }

    @Override
    public void configure(Context context) {
        kotlin.k0.e.l.e(context, "context");
        setupDatabase(context);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.k0.e.h_2 marker) {
            this();
        }
    }
}
