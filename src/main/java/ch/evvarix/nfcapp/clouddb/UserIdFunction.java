/*
 * Guava function that maps a stored CloudUser to its id, for building the user id list in request
 * queries; a null user throws.
 */
package ch.evvarix.nfcapp.clouddb;

import ch.evvarix.nfcapp.cloud.impl.CloudUser;

import com.google.common.base.Function;

import kotlin.jvm.internal.Intrinsics;

final class UserIdFunction<F, T> implements Function<CloudUser, String> {
    public static final UserIdFunction INSTANCE = new UserIdFunction();

    @Override
    public final String apply(CloudUser input) {
        Intrinsics.checkNotNull(input);
        return input.getId();
    }
}
