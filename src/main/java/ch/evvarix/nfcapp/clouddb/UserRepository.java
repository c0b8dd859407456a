package ch.evvarix.nfcapp.clouddb;

import ch.evvarix.nfcapp.cloud.impl.CloudUser;
import ch.evvarix.nfcapp.cloud.impl.CloudUserAdapter;

import d.e.a.a.f.e.o;

import java.util.List;

import kotlin.k0.e.l;

/**
 * Reads and updates stored cloud users; the id "default" is handled specially in Companion.
 */
public final class UserRepository extends BaseRepository {

    public final List<CloudUser> getAllUsers() {
        List<CloudUser> queryList = o.c()
                .b(CloudUser.class)
                .q();

        l.d(queryList, "select().from(CloudUser:\u2026             .queryList()");
        return queryList;
    }

    public final CloudUser getCurrentUser() {
        // Takes one user ordered by lastLoginProperty.
        return (CloudUser) o.c()
                .b(CloudUser.class)
                .u(CloudUserAdapter.lastLoginProperty, false)
                .r();
    }

    public final boolean hasCurrentUser() {
        return UserRepository.Companion.isDefaultUser(getCurrentUser());
    }

    public final void clearUsers() {
        // Two separate updates run one after the other, one for each token column.
        o.e(CloudUser.class)
            .b(CloudUserAdapter.accessTokenProperty.b(null))
            .f();

        o.e(CloudUser.class)
            .b(CloudUserAdapter.refreshTokenProperty.b(null))
            .f();
    }

    public final void setUser(CloudUser cloudUser) {
        l.e(cloudUser, "user");
        clearUsers();
        delete(cloudUser);
    }

    public static final class Companion {

        /**
         * True only for a non-null user with a non-null id other than "default".
         */
        public final boolean isLoggedIn(CloudUser cloudUser) {
            if(cloudUser != null && cloudUser.getId() != null) {
                if(!l.a(cloudUser.getId(),"default")) {
                    return true;
                }
            }
            return false;
        }

        public final boolean isDefaultUser(CloudUser cloudUser) {
            // A null user and a null id both count as not default.
            return l.a(cloudUser != null ? cloudUser.getId() : null, "default");
        }

        private Companion() {
        }
    }

    public static final Companion Companion = new Companion();
}
