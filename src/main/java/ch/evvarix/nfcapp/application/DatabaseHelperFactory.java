package ch.evvarix.nfcapp.application;

import android.content.Context;

import ch.evvarix.nfcapp.clouddb.DatabaseCipherSetup;

final class DatabaseHelperFactory implements com.raizlabs.android.dbflow.config.b_2.b_3 {
    final Context context;

    DatabaseHelperFactory(Context context) {
        this.context = context;
    }

    /**
     * Every helper it creates is a DatabaseCipherSetup bound to the context given at construction.
     */
    @Override
    public final d.e.a.a.h.j.l a(com.raizlabs.android.dbflow.config.c_2 definition, d.e.a.a.h.j.f_2 listener) {
        return new DatabaseCipherSetup(this.context, definition, listener);
    }
}
