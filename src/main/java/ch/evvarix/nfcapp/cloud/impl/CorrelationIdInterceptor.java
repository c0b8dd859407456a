/*
 * OkHttp interceptor that tags each outgoing request with an X-Correlation-ID header. The header
 * holds the value of the AppInstanceId given at construction. intercept builds a copy of the
 * request with the header set and passes that copy down the chain, so every request through a
 * client using this interceptor carries the same id. The nested Companion has no members.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.model.config.AppInstanceId;

import java.io.IOException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public final class CorrelationIdInterceptor implements Interceptor {

    private static final Companion Companion = new Companion(null);

    private final AppInstanceId correlationId;

    public CorrelationIdInterceptor(AppInstanceId correlationId) {
        Intrinsics.checkNotNullParameter(correlationId, "correlationId");
        this.correlationId = correlationId;
    }

    @Override
    @NotNull
    public Response intercept(@NotNull Chain chain) throws IOException {
        Intrinsics.checkNotNullParameter(chain, "chain");
        // OkHttp requests are immutable, so a rebuilt copy is sent on. header() replaces any
        // existing X-Correlation-ID value rather than adding a second one.
        return chain.proceed(
                chain.request()
                        .newBuilder()
                        .header("X-Correlation-ID", correlationId.getValue())
                        .build()
        );
    }

    private static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
