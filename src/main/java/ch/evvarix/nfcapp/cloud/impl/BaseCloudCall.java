/*
 * Base for cloud API callers that runs a Retrofit call synchronously and turns each failure into a
 * CloudException subtype. An exception from execute() goes to handleCommunicationError. A response
 * without a success status goes to handleErrorResponse, which reads a JSON error report from the
 * body to build its message. Subclasses supply handleAuthenticationError, which runs before the
 * exception is thrown in the logout and 401/403 cases, and onCallFinished. Checked exceptions pass
 * through sneakyThrow unchanged, so callers see them without a throws clause.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.cloud.server.clientapi.v3.to.ErrorDescriptionV3;
import ch.evvarix.nfcapp.cloud.CloudErrorCodeException;
import ch.evvarix.nfcapp.cloud.CloudException;
import ch.evvarix.nfcapp.cloud.CloudOptionalErrorException;
import ch.evvarix.nfcapp.cloud.auth0.LogoutException;
import ch.ergon.android.util.AppLog.TaggedLogger;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.net.SocketTimeoutException;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import okhttp3.ResponseBody;

public abstract class BaseCloudCall {

    /**
     * Gives access to the shared unauthorized mapper through the static Companion instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */  Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Function1<Response<?>, CloudException> getUnauthorizedMapper() {
            return BaseCloudCall.getUnauthorizedMapper();
        }
    }

    /**
     * Tagged with the runtime subclass, so log lines name the concrete caller.
     */
    private final TaggedLogger LOG = new TaggedLogger(getClass());

    /**
     * Runs the call on the current thread and returns the response only when it succeeded.
     * Otherwise one of the helpers throws, so any response that is returned is successful.
     * authenticationsMapper builds the exception thrown for 401 and 403 responses.
     */
    protected final <T> Response<T> saveExecuteCall(
            Call<T> call, Function1<? super Response<?>, ? extends CloudException> authenticationsMapper) {

        Response<T> response;
        try {
            response = call.execute();
        } catch (Exception e) {
            // handleCommunicationError throws on every path, so execution never reaches the
            // success check with a null response.
            handleCommunicationError(e);
            response = null;
        }

        //noinspection ConstantConditions

        if (!response.isSuccessful()) {
            handleErrorResponse(response, authenticationsMapper);
        }

        return response;
    }

    protected final <T> Response<T> saveExecuteCall(Call<T> call) {
        // Uses the shared mapper, which turns a 401 or 403 into a CloudOptionalErrorException.
        return saveExecuteCall(call, getUnauthorizedMapper());
    }

    /**
     * Maps transport failures. A LogoutException first notifies the subclass with status 0 and
     * then becomes a CloudOptionalErrorException. A socket timeout becomes error code 499, and
     * anything else becomes a plain CloudException. Every branch throws, and the catch rethrows
     * each one unchanged.
     */
    private void handleCommunicationError(Exception e) {
        try {
            LOG.warn("communication error: ", e);
            e.printStackTrace();
            if (e instanceof LogoutException) {
                handleAuthenticationError(0);
                throw new CloudOptionalErrorException(e.getLocalizedMessage());
            }
            if (e instanceof SocketTimeoutException) {
                throw new CloudErrorCodeException(499, e.getLocalizedMessage());
            }
            throw new CloudException(e.getLocalizedMessage());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Picks the exception by status. For 401 and 403 it notifies the subclass and throws whatever
     * authenticationsMapper returns, 503 gives CloudHttpException, and any other code gives
     * CloudErrorCodeException. For example, a 404 with no parsable body throws
     * CloudErrorCodeException(404, reason phrase), because the message falls back to the HTTP
     * reason phrase.
     */
    private void handleErrorResponse(Response<?> response, Function1<? super Response<?>, ? extends CloudException> authenticationsMapper) {
        try {
            final String errorMessage = extractErrorMessage(response);
            final String message = errorMessage != null ? errorMessage : response.message();
            LOG.warn("communication error: %s, %s, %s", response.code(), response.message(), message);
            if (isNotAuthorizationError(response)) {
                if (isServiceUnavailable(response)) {
                    throw new CloudHttpException(response.code(), message);
                }
                throw new CloudErrorCodeException(response.code(), message);
            }

            handleAuthenticationError(response.code());
            throw authenticationsMapper.invoke(response);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reads the error body and parses it leniently as an ApiErrorReport, ignoring unknown fields.
     * Unparsable JSON yields a null message instead of an error, while an I/O error while reading
     * the body is rethrown. Each error's text is followed by a space, so errors "A" and "B" give
     * "A B " with a trailing space.
     */
    protected String extractErrorMessage(Response<?> response) {
        final ResponseBody errorBody = response.errorBody();
        final String errorString;
        try {
            errorString = errorBody != null ? errorBody.string() : null;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
        final ApiErrorReport report;
        if (errorString != null) {
            final ObjectMapper mapper = new ObjectMapper();
            ApiErrorReport apiErrorReport;
            try {
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                apiErrorReport = mapper.readValue(errorString, ApiErrorReport.class);
            } catch (IOException ignored) {
                apiErrorReport = null;
            }
            report = apiErrorReport;
        } else {
            report = null;
        }
        final String errorMessage;
        if (report != null) {
            final StringBuilder errorMessageBuilder = new StringBuilder();

            // An empty error list gives an empty string, not null, so the HTTP reason phrase is
            // then not used as a fallback.
            for (ErrorDescriptionV3 desc : report.getErrors()) {
                errorMessageBuilder.append(desc.getMessage()).append(" ");
            }
            errorMessage = errorMessageBuilder.toString();
        } else {
            errorMessage = null;
        }
        return errorMessage;
    }

    private boolean isServiceUnavailable(Response<?> response) {
        return response.code() == 503;
    }

    private boolean isNotAuthorizationError(Response<?> response) {
        return response.code() != 401 && response.code() != 403;
    }

    //region abstract behavior
    protected abstract void handleAuthenticationError(int statusCode);

    public abstract void onCallFinished();
    //endregion


    @SuppressWarnings("unchecked")
    private static final Function1<Response<?>, CloudException> UNAUTHORIZED_MAPPER =
            (Function1<Response<?>, CloudException>) (Function1) UnauthorizedMapper.INSTANCE;

    public static final Function1<Response<?>, CloudException> getUnauthorizedMapper() {
        return UNAUTHORIZED_MAPPER;
    }

    public static final Companion Companion = new Companion(null);

    /**
     * Rethrows the given throwable without having to declare it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
