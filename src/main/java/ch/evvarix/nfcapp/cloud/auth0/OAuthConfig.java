/*
 * Mutable holder for one OAuth client's settings and its current tokens. The client id, secret,
 * token endpoint, audience and scope are supplied at construction. Of these, audience and scope
 * are final and tokenEndpoint has no setter. The four tokens start null and the logged-in flag
 * starts false until setters fill them. The two clear methods drop tokens in fixed pairs and leave
 * loggedIn untouched, so callers must reset that flag themselves.
 */
package ch.evvarix.nfcapp.cloud.auth0;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OAuthConfig {


    @Nullable
    private String refreshToken;
    @Nullable
    private String sessionToken;
    @Nullable
    private String accessToken;
    @NotNull
    private String clientId;
    @NotNull
    private String clientSecret;
    /**
     * Changed only through setLoggedIn and independent of whether any token is present, so it can
     * still read true after both clear methods have run.
     */
    private boolean loggedIn;
    @NotNull
    private final String audience;
    @NotNull
    private final String scope;
    @Nullable
    private String idToken;
    @NotNull
    private String tokenEndpoint;

    @Nullable
    public final String getSessionToken() {
        return this.sessionToken;
    }

    @NotNull
    public final String getAudience() {
        return this.audience;
    }

    @NotNull
    public final String getClientId() {
        return this.clientId;
    }

    @NotNull
    public final String getClientSecret() {
        return this.clientSecret;
    }

    @Nullable
    public final String getIdToken() {
        return this.idToken;
    }

    @Nullable
    public final String getRefreshToken() {
        return this.refreshToken;
    }

    @NotNull
    public final String getScope() {
        return this.scope;
    }

    @NotNull
    public final String getTokenEndpoint() {
        return this.tokenEndpoint;
    }

    @Nullable
    public final String getAccessToken() {
        return this.accessToken;
    }

    public final boolean isLoggedIn() {
        return this.loggedIn;
    }

    /**
     * Clears access and id tokens together; refresh and session tokens are kept.
     */
    public final void clearAccessAndIdTokens() {
        this.accessToken = null;
        this.idToken = null;
    }

    /**
     * Clears refresh and session tokens together; access and id tokens are kept.
     */
    public final void clearRefreshAndSessionTokens() {
        this.refreshToken = null;
        this.sessionToken = null;
    }

    public final void setSessionToken(@Nullable String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public final void setClientId(@NotNull String clientId) {
        // Rejects a null id at runtime, keeping the NotNull contract that getClientId relies on;
        // setClientSecret does the same.
        Intrinsics.checkNotNullParameter(clientId, "<set-?>");
        this.clientId = clientId;
    }

    public final void setClientSecret(@NotNull String clientSecret) {
        Intrinsics.checkNotNullParameter(clientSecret, "<set-?>");
        this.clientSecret = clientSecret;
    }

    public final void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public final void setIdToken(@Nullable String idToken) {
        this.idToken = idToken;
    }

    public final void setRefreshToken(@Nullable String refreshToken) {
        this.refreshToken = refreshToken;
    }


    public final void setAccessToken(@Nullable String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Only the five fixed settings are required here; tokens stay null and loggedIn stays false
     * until their setters are called.
     */
    public OAuthConfig(@NotNull String clientId, @NotNull String clientSecret, @NotNull String tokenEndpoint, @NotNull String
            audience, @NotNull String scope) {
        Intrinsics.checkNotNullParameter(clientId, "clientId");
        Intrinsics.checkNotNullParameter(clientSecret, "clientSecret");
        Intrinsics.checkNotNullParameter(tokenEndpoint, "tokenEndpoint");
        Intrinsics.checkNotNullParameter(audience, "audience");
        Intrinsics.checkNotNullParameter(scope, "scope");
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.tokenEndpoint = tokenEndpoint;
        this.audience = audience;
        this.scope = scope;
    }

}
