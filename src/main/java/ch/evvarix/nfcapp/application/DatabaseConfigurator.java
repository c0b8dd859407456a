/*
 * Startup step that initialises the DBFlow database with a custom open helper, and with the
 * default helper instead if a native library fails to link. If initialisation throws an Exception,
 * the database file is deleted and setup is tried once more, so stored data is given up in
 * exchange for a working database.
 */
package ch.evvarix.nfcapp.application;

import android.content.Context;

import ch.evvarix.nfcapp.clouddb.CloudRequestColumns;
import ch.ergon.android.util.AppLog.TaggedLogger;

import com.raizlabs.android.dbflow.config.FlowManager;

public class DatabaseConfigurator implements ApplicationConfigurator {
    public static final Companion Companion = new Companion(null);
    private static final TaggedLogger LOG = new TaggedLogger(DatabaseConfigurator.class);

    private final void initDatabase(Context context) {
        try {
            // Registers CloudRequestColumns as the database class, with an open helper from
            // DatabaseHelperFactory.
            com.raizlabs.android.dbflow.config.DatabaseConfig databaseConfig = new com.raizlabs.android.dbflow.config.DatabaseConfig.Builder(CloudRequestColumns.class)
                    .openHelper(new DatabaseHelperFactory(context)).build();
            FlowManager.init(new com.raizlabs.android.dbflow.config.FlowConfig.Builder(context).openDatabasesOnInit(true).addDatabaseConfig(databaseConfig).build());
        } catch (UnsatisfiedLinkError e) {
            // Fall back to the default configuration without the custom open helper
            LOG.warn("Could not setup DB");
            // UnsatisfiedLinkError is an Error rather than an Exception, so only this catch
            // handles it; setupDatabase's handler does not.
            FlowManager.init(new com.raizlabs.android.dbflow.config.FlowConfig.Builder(context).openDatabasesOnInit(true).build());
        }
    }

    private final void setupDatabase(Context context) {
        try {
            initDatabase(context);
        } catch (Exception e) {
            LOG.warn("Could not init DB, recreate");
            // Finds the file name through the definition registered under "ApplicationDatabase".
            com.raizlabs.android.dbflow.config.DatabaseDefinition database = FlowManager.getDatabase("ApplicationDatabase");
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(database, "FlowManager.getDatabase(ApplicationDatabase.NAME)");
            String databaseFileName = database.getDatabaseFileName();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(databaseFileName, "FlowManager.getDatabase(\u2026se.NAME).databaseFileName");
            // Removes all stored data, so the retry starts from an empty database.
            context.deleteDatabase(databaseFileName);
            // A second failure is not caught and propagates out of configure.
            initDatabase(context);
        }
    }

    @Override
    public void configure(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        setupDatabase(context);
    }

    /**
     * Empty companion holder with no members.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
