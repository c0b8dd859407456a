/*
 * Single-argument Kotlin function object that turns an HTTP response into a
 * CloudOptionalErrorException with the message "Unauthorized" and the response's status code.
 * BaseCloudCall shares its INSTANCE as the default mapper for 401 and 403 responses.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.cloud.CloudOptionalErrorException;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import retrofit2.Response;

final class UnauthorizedMapper extends Lambda<CloudOptionalErrorException> implements Function1<Response<?>, CloudOptionalErrorException> {
    static final UnauthorizedMapper INSTANCE = new UnauthorizedMapper();

    UnauthorizedMapper() {
        // Passes arity 1 to the Kotlin Lambda base, matching the single argument of invoke.
        super(1);
    }

    @Override
    public final CloudOptionalErrorException invoke(Response<?> response) {
        return new CloudOptionalErrorException("Unauthorized", response.code());
    }
}
