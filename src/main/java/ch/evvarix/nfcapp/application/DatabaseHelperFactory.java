/*
 * Gives DBFlow an open helper for each database definition: a DatabaseCipherSetup bound to the
 * stored context, that definition and its listener.
 */
package ch.evvarix.nfcapp.application;

import android.content.Context;

import ch.evvarix.nfcapp.clouddb.DatabaseCipherSetup;

final class DatabaseHelperFactory implements com.raizlabs.android.dbflow.config.DatabaseConfig.OpenHelperCreator {
    final Context context;

    DatabaseHelperFactory(Context context) {
        this.context = context;
    }

    @Override
    public final com.raizlabs.android.dbflow.structure.database.OpenHelper createHelper(com.raizlabs.android.dbflow.config.DatabaseDefinition definition, com.raizlabs.android.dbflow.structure.database.DatabaseHelperListener listener) {
        return new DatabaseCipherSetup(this.context, definition, listener);
    }
}
