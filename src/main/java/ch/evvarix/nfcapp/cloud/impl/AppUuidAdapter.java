package ch.evvarix.nfcapp.cloud.impl;

import com.raizlabs.android.dbflow.config.c_2;

import d.e.a.a.f.e.l;
import d.e.a.a.f.e.o;
import d.e.a.a.f.e.u.a;
import d.e.a.a.f.e.u.b_2;
import d.e.a.a.h.f_2;
import d.e.a.a.h.j.g_2;
import d.e.a.a.h.j.i;
import d.e.a.a.h.j.j;

public final class AppUuidAdapter extends f_2<AppUuid> {


    public static final b_2<String> KEY_PROPERTY = new b_2<String>(AppUuid.class, "key");

    public static final b_2<String> UUID_PROPERTY = new b_2<String>(AppUuid.class, "uuid");


    @Override
    public final Class<AppUuid> i() {
        return AppUuid.class;
    }

    @Override
    public final void a(g_2 statement, AppUuid model) {
        // Binds only the key, matching the single placeholder of the DELETE statement in E().
        statement.c(1, model.key);
    }

    @Override
    public final void d(g_2 statement, AppUuid model, int start) {
        // Binds key then uuid after the offset, in the column order of the INSERT statement in
        // A().
        statement.c(start + 1, model.key);
        statement.c(start + 2, model.uuid);
    }

    @Override
    public final boolean g(AppUuid model, i wrapper) {
        return o.d().b(AppUuid.class).v(l(model)).j(wrapper);
    }

    @Override
    public final void c(g_2 statement, AppUuid model) {
        // Three bindings for the UPDATE in L(): new key, new uuid, then the key used in the WHERE
        // clause.
        statement.c(1, model.key);
        statement.c(2, model.uuid);
        statement.c(3, model.key);
    }

    @Override
    public final void o(j cursor, AppUuid model) {
        // Columns are read by name, so their order in the cursor does not matter.
        model.key = cursor.y("key");
        model.uuid = cursor.y("uuid");
    }

    @Override
    public final AppUuid r() {
        return new AppUuid();
    }

    @Override
    public final String E() {
        return "DELETE FROM `AppUuid` WHERE `key`=?";
    }

    @Override
    public final String A() {
        return "INSERT INTO `AppUuid`(`key`,`uuid`) VALUES (?,?)";
    }

    @Override
    public final String L() {
        return "UPDATE `AppUuid` SET `key`=?,`uuid`=? WHERE `key`=?";
    }

    @Override
    public final String B() {
        // key is the primary key, so the table holds at most one row per key.
        return "CREATE TABLE IF NOT EXISTS `AppUuid`(`key` TEXT, `uuid` TEXT, PRIMARY KEY(`key`))";
    }

    @Override
    public final l l(AppUuid model) {
        l condition = l.s();
        // Rows are matched on key alone, never on uuid.
        condition.q(KEY_PROPERTY.b(model.key));
        return condition;
    }

    public final static a[] ALL_PROPERTIES = new a[]{KEY_PROPERTY, UUID_PROPERTY};

    @Override
    public final String b() {
        return "`AppUuid`";
    }

    public AppUuidAdapter(c_2 databaseHolder) {
        super(databaseHolder);
    }
}
