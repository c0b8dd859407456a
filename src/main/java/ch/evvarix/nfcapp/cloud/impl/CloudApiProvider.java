/*
 * Keeps OAuth state for one cloud API and builds its clients through ClientCache. Each connect
 * method clears the cached clients, rewrites the one shared OAuthConfig for a credential mode, and
 * installs a new TokenAuthInterceptor over it. createClient then builds the service at the base
 * URL plus basePath with that interceptor. The token getters read through the current interceptor
 * and return null when there is none.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.cloud.CloudClientApiConnector;
import ch.evvarix.nfcapp.cloud.CloudEndpoints;
import ch.evvarix.nfcapp.cloud.auth0.LogoutEventHandler;
import ch.evvarix.nfcapp.cloud.auth0.OAuthConfig;
import ch.evvarix.nfcapp.cloud.auth0.TokenAuthInterceptor;
import ch.evvarix.nfcapp.model.config.AppInstanceId;

public final class CloudApiProvider<T> extends ClientCache<T> {
    /**
     * Replaced on every connect call; null until the first one, and set back to null by
     * connectWithRefreshToken when no session token is given.
     */
    private TokenAuthInterceptor tokenAuthInterceptor;
    private final CloudEndpoints cloudEnvironment;
    /**
     * One OAuthConfig instance shared by all modes and mutated in place by each connect method, so
     * fields left over from a previous mode remain unless the method clears them;
     * applyClientCredentials, for example, clears no tokens.
     */
    private final OAuthConfig oAuthSettings;
    private final String basePath;
    private final Class<T> apiClass;
    private final LogoutEventHandler oAuthErrorHandler;

    public CloudApiProvider(CloudEndpoints cloudEnvironment, OAuthConfig oAuthSettings, String basePath, Class<T> apiClass, LogoutEventHandler oAuthErrorHandler) {
        this.cloudEnvironment = cloudEnvironment;
        this.oAuthSettings = oAuthSettings;
        this.basePath = basePath;
        this.apiClass = apiClass;
        this.oAuthErrorHandler = oAuthErrorHandler;
    }

    private final OAuthConfig applyClientCredentials(String clientId, String clientSecret) {
        this.oAuthSettings.setClientId(clientId);
        this.oAuthSettings.setClientSecret(clientSecret);
        return this.oAuthSettings;
    }

    /**
     * Sets logged-in to false and drops the refresh and session tokens before storing the supplied
     * access and ID tokens, so a user login does not carry over an earlier refresh token.
     */
    private final OAuthConfig applyUserCredentials(String accessToken, String idToken) {
        this.oAuthSettings.setLoggedIn(false);
        this.oAuthSettings.clearRefreshAndSessionTokens();
        this.oAuthSettings.setAccessToken(accessToken);
        this.oAuthSettings.setIdToken(idToken);
        return this.oAuthSettings;
    }

    /**
     * Clears the access and ID tokens first, leaving session and refresh as the only tokens set
     * among the four; the logged-in flag is left as it was.
     */
    private final OAuthConfig applyRefreshCredentials(String sessionToken, String refreshToken) {
        this.oAuthSettings.clearAccessAndIdTokens();
        this.oAuthSettings.setSessionToken(sessionToken);
        this.oAuthSettings.setRefreshToken(refreshToken);
        return this.oAuthSettings;
    }

    @Override
    protected T createClient(AppInstanceId appInstanceId) {
        return createService(this.cloudEnvironment.getBaseUrl() + this.basePath, this.apiClass, buildInterceptors(this.tokenAuthInterceptor, appInstanceId), this.cloudEnvironment);
    }

    public final String getAccessToken() {
        String token;
        TokenAuthInterceptor interceptor = this.tokenAuthInterceptor;
        if (interceptor != null) {
            token = interceptor.getAccessToken();
        } else {
            token = null;
        }
        return token;
    }

    public final String getRefreshToken() {
        String token;
        TokenAuthInterceptor interceptor = this.tokenAuthInterceptor;
        if (interceptor != null) {
            token = interceptor.getRefreshToken();
        } else {
            token = null;
        }
        return token;
    }

    public final void connectWithClient(String clientId, String clientSecret, CloudClientApiConnector cloudClientApiConnector) {
        // Clearing the cache before the interceptor changes keeps clients built for the previous
        // credentials from being handed out again.
        clearCache();
        OAuthConfig settings = applyClientCredentials(clientId, clientSecret);
        this.tokenAuthInterceptor = new TokenAuthInterceptor(settings, this.cloudEnvironment, cloudClientApiConnector, this.oAuthErrorHandler);
    }

    public final void connectWithUser(String accessToken, String idToken, CloudClientApiConnector cloudClientApiConnector) {
        clearCache();
        OAuthConfig settings = applyUserCredentials(accessToken, idToken);
        this.tokenAuthInterceptor = new TokenAuthInterceptor(settings, this.cloudEnvironment, cloudClientApiConnector, this.oAuthErrorHandler);
    }

    public final void connectAnonymously(CloudClientApiConnector cloudClientApiConnector) {
        clearCache();
        this.oAuthSettings.clearAccessAndIdTokens();
        this.oAuthSettings.clearRefreshAndSessionTokens();
        this.oAuthSettings.setLoggedIn(true);
        this.tokenAuthInterceptor = new TokenAuthInterceptor(this.oAuthSettings, this.cloudEnvironment, cloudClientApiConnector, this.oAuthErrorHandler);
    }

    public final void connectWithRefreshToken(String sessionToken, String refreshToken, BaseCloudCall cloudConnector) {
        clearCache();
        TokenAuthInterceptor interceptor;
        // A null session token leaves no interceptor at all, so both token getters return null and
        // clients built afterwards get a null interceptor; the refresh token is not checked.
        if (sessionToken != null) {
            OAuthConfig settings = applyRefreshCredentials(sessionToken, refreshToken);
            interceptor = new TokenAuthInterceptor(settings, this.cloudEnvironment, cloudConnector, this.oAuthErrorHandler);
        } else {
            interceptor = null;
        }
        this.tokenAuthInterceptor = interceptor;
    }
}
