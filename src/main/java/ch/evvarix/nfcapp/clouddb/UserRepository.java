/*
 * Stores cloud users and decides which one is current, namely the one with the latest lastLogin.
 * setUser first clears the tokens of all stored users and then saves the new one. A user counts as
 * logged in when its id is neither null nor the reserved id default.
 */
package ch.evvarix.nfcapp.clouddb;

import ch.evvarix.nfcapp.cloud.impl.CloudUser;
import ch.evvarix.nfcapp.cloud.impl.CloudUserAdapter;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class UserRepository extends BaseRepository {

    public final List<CloudUser> getAllUsers() {
        List<CloudUser> queryList = SQLite.select()
                .from(CloudUser.class)
                .queryList();

        Intrinsics.checkNotNullExpressionValue(queryList, "select().from(CloudUser:\u2026             .queryList()");
        return queryList;
    }

    /**
     * Orders by lastLogin, descending, and takes one row. With no users it returns null, which
     * isLoggedIn treats as not logged in.
     */
    public final CloudUser getCurrentUser() {
        return (CloudUser) SQLite.select()
                .from(CloudUser.class)
                .orderBy(CloudUserAdapter.lastLoginProperty, false)
                .querySingle();
    }

    public final boolean hasCurrentUser() {
        return UserRepository.Companion.isLoggedIn(getCurrentUser());
    }

    /**
     * Only the access and refresh tokens are set to null, in two updates over every row. The user
     * rows themselves stay, so getAllUsers still lists them.
     */
    public final void clearUsers() {
        SQLite.update(CloudUser.class)
            .set(CloudUserAdapter.accessTokenProperty.eq((String) null))
            .execute();

        SQLite.update(CloudUser.class)
            .set(CloudUserAdapter.refreshTokenProperty.eq((String) null))
            .execute();
    }

    public final void setUser(CloudUser cloudUser) {
        Intrinsics.checkNotNullParameter(cloudUser, "user");
        clearUsers();
        save(cloudUser);
    }

    public static boolean isLoggedIn(CloudUser cloudUser) {
        return Companion.isLoggedIn(cloudUser);
    }

    public static final class Companion {

        public final boolean isLoggedIn(CloudUser cloudUser) {
            if(cloudUser != null && cloudUser.getId() != null) {
                if(!Intrinsics.areEqual(cloudUser.getId(),"default")) {
                    return true;
                }
            }
            return false;
        }

        public final boolean isDefaultUser(CloudUser cloudUser) {
            return Intrinsics.areEqual(cloudUser != null ? cloudUser.getId() : null, "default");
        }

        private Companion() {
        }
    }

    public static final Companion Companion = new Companion();
}
