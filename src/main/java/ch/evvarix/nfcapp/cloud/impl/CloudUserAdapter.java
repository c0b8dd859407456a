package ch.evvarix.nfcapp.cloud.impl;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.config.d_2;

import d.e.a.a.c.h_2;
import d.e.a.a.f.e.l;
import d.e.a.a.f.e.o;
import d.e.a.a.f.e.u.a;
import d.e.a.a.f.e.u.b_2;
import d.e.a.a.f.e.u.c_2;
import d.e.a.a.h.j.g_2;
import d.e.a.a.h.j.i;
import d.e.a.a.h.j.j;

import java.util.Date;

/**
 * DBFlow model adapter.
 */
public final class CloudUserAdapter extends d.e.a.a.h.f_2<CloudUser> {

    /**
     * There is one column property per persisted field of CloudUser.
     */
    public static final b_2<String> idProperty = new b_2<>(CloudUser.class, "id");

    public static final b_2<String> accessTokenProperty = new b_2<>(CloudUser.class, "accessToken");

    public static final b_2<String> refreshTokenProperty = new b_2<>(CloudUser.class, "refreshToken");

    /**
     * The date converter is an instance field set in the constructor, so it is reached through the
     * adapter for the given table rather than held statically.
     */
    public static final c_2<Long, Date> lastLoginProperty = new c_2<>(CloudUser.class, "lastLogin", true,
            new c_2.a() {
                @Override
                public h_2 a(Class<?> table) {
                    return ((CloudUserAdapter) FlowManager.f(table)).dateConverter;
                }
            });

    public static final b_2<String> emailProperty = new b_2<>(CloudUser.class, "email");

    public static final b_2<String> lastNameProperty = new b_2<>(CloudUser.class, "lastName");

    public static final b_2<String> firstNameProperty = new b_2<>(CloudUser.class, "firstName");

    public static final b_2<String> rolesProperty = new b_2<>(CloudUser.class, "roles");

    /**
     * Keep this in the same order as the columns in the CREATE TABLE, INSERT and UPDATE strings.
     */
    public static final a[] allColumnProperties = {
            idProperty, accessTokenProperty,
            refreshTokenProperty, lastLoginProperty, emailProperty, lastNameProperty, firstNameProperty,
            rolesProperty};

    private final d.e.a.a.c.f_2 dateConverter;

    public CloudUserAdapter(d_2 holder, com.raizlabs.android.dbflow.config.c_2 fillInDefinition) {
        super(fillInDefinition);
        // The cast throws ClassCastException if the holder registers a different converter type
        // for Date.
        dateConverter = (d.e.a.a.c.f_2) holder.getTypeConverterForClass(Date.class);
    }

    @Override
    public final String b() {
        return "`CloudUser`";
    }

    /**
     * Positions 1 to 8 follow the SET column order of the UPDATE string, and position 9 is the id
     * again for its WHERE clause. A null lastLogin is passed as null without touching the
     * converter.
     */
    @Override
    public final void c(g_2 statement, CloudUser model) {
        statement.c(1, model.getId());
        statement.c(2, model.getAccessToken());
        statement.c(3, model.getRefreshToken());
        statement.d(4, model.getLastLogin() != null ? dateConverter.a(model.getLastLogin()) : null);
        statement.c(5, model.getEmail());
        statement.c(6, model.getLastName());
        statement.c(7, model.getFirstName());
        statement.c(8, model.getRoles());
        statement.c(9, model.getId());
    }

    /**
     * This uses the INSERT column order, shifted by start, so position 1 + start is id. The null
     * handling for lastLogin is the same as above.
     */
    @Override
    public final void d(g_2 statement,
            CloudUser model, int start) {
        statement.c(1 + start, model.getId());
        statement.c(2 + start, model.getAccessToken());
        statement.c(3 + start, model.getRefreshToken());
        statement.d(4 + start, model.getLastLogin() != null ? dateConverter.a(model.getLastLogin()) : null);
        statement.c(5 + start, model.getEmail());
        statement.c(6 + start, model.getLastName());
        statement.c(7 + start, model.getFirstName());
        statement.c(8 + start, model.getRoles());
    }

    /**
     * Rows are matched only by id.
     */
    @Override
    @SuppressWarnings("unchecked")
    public final l l(CloudUser model) {
        l clause = l.s();
        clause.q(idProperty.b(model.getId()));
        return clause;
    }

    @Override
    public final String A() {
        return "INSERT INTO `CloudUser`(`id`,`accessToken`,`refreshToken`,`lastLogin`,`email`,`lastName`,`firstName`,`roles`) VALUES (?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String B() {
        // id is the primary key, so there is at most one row per id. lastLogin is stored as
        // INTEGER.
        return "CREATE TABLE IF NOT EXISTS `CloudUser`(`id` TEXT, `accessToken` TEXT, " +
                "`refreshToken` TEXT, `lastLogin` INTEGER, " +
                "`email` TEXT, `lastName` TEXT, `firstName` TEXT, `roles` TEXT, PRIMARY KEY(`id`))";
    }

    @Override
    public final String E() {
        return "DELETE FROM `CloudUser` WHERE `id`=?";
    }

    @Override
    public final String L() {
        return "UPDATE `CloudUser` SET `id`=?,`accessToken`=?,`refreshToken`=?,`lastLogin`=?," +
                "`email`=?,`lastName`=?,`firstName`=?,`roles`=? WHERE `id`=?";
    }

    /**
     * Binds only the id, for the single placeholder of the DELETE string.
     */
    @Override
    public final void a(g_2 statement,
            CloudUser model) {
        statement.c(1, model.getId());
    }

    @Override
    public final boolean g(CloudUser model, i wrapper) {
        // This builds on the same id-only clause as l.
        return o.d().b(CloudUser.class).
                v(l(model)).j(wrapper);
    }

    @Override
    public final void o(j cursor,
            CloudUser model) {
        model.setId(cursor.y("id"));
        model.setAccessToken(cursor.y("accessToken"));
        model.setRefreshToken(cursor.y("refreshToken"));
        // An index of -1 means the column is absent. In that case, and for SQL NULL, null is
        // handed to the converter.
        int index_LastLogin = cursor.getColumnIndex("lastLogin");
        model.setLastLogin(index_LastLogin != -1 && !cursor.isNull(
                index_LastLogin) ? dateConverter.c(
                cursor.getLong(index_LastLogin)) : dateConverter.c(null));
        model.setEmail(cursor.y("email"));
        model.setLastName(cursor.y("lastName"));
        model.setFirstName(cursor.y("firstName"));
        model.setRoles(cursor.y("roles"));
    }

    @Override
    public final Class<CloudUser> i() {
        return CloudUser.class;
    }

    @Override
    public final CloudUser r() {
        return new CloudUser();
    }

}
