/*
 * Adds an OAuth bearer token to each outgoing request, and obtains or renews that token from the
 * token endpoint through a separate OkHttp client. intercept calls authorize, which runs
 * fetchToken when no token is held and then sets the Authorization header. On a 401 response,
 * intercept asks shouldRetry whether to fetch a token again, and it sends the request once more at
 * most. accessToken and refreshToken are mutable state shared by all calls, so authorize and
 * shouldRetry are synchronized and fetchToken runs only inside them. A failed token request clears
 * the access token and is thrown as a LogoutException.
 */
package ch.evvarix.nfcapp.cloud.auth0

import ch.evvarix.nfcapp.cloud.CloudEndpoints
import ch.evvarix.nfcapp.cloud.impl.BaseCloudCall
import ch.evvarix.nfcapp.cloud.impl.OkHttpClientFactory
import ch.ergon.android.util.AppLog
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.Objects
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class TokenAuthInterceptor(
    settings: OAuthConfig,
    cloudEnvironment: CloudEndpoints,
    private val cloudConnector: BaseCloudCall,
    private val oAuthErrorHandler: LogoutEventHandler
) : Interceptor {

    companion object {
        private val log = AppLog.TaggedLogger(TokenAuthInterceptor::class.java)
    }

    private val httpClient = OkHttpClientFactory().createClient(emptyList(), cloudEnvironment)

    // used to get tokens from server
    private val tokenUrl: String = settings.tokenEndpoint

    private val username: String? = settings.accessToken
    private val password: String? = settings.idToken
    private val clientId: String = settings.clientId
    private val clientSecret: String = settings.clientSecret
    private val audience: String = settings.audience
    private val scope: String = settings.scope

    /**
     * The token currently held; null means the next authorize call fetches one first, and every
     * failed token request sets it back to null.
     */
    private var accessToken: String? = settings.sessionToken
    private var refreshToken: String? = settings.refreshToken
    /**
     * When no refresh token is held, true selects the client-credentials grant and false the
     * password grant, both in fetchToken and in shouldRetry.
     */
    private val useClientSecret: Boolean = settings.isLoggedIn

    private fun clientCredentialsForm() =
        FormBuilder().apply {
            add("client_id", clientId)
            add("client_secret", clientSecret)
            add("grant_type", "client_credentials")
            add("audience", audience)
        }

    private fun passwordForm() =
        FormBuilder().apply {
            add("grant_type", "password")
            add("username", username)
            add("password", password)
            add("client_id", clientId)
            add("client_secret", clientSecret)
            add("audience", audience)
            add("scope", scope)
        }

    private fun refreshTokenForm() =
        FormBuilder().apply {
            add("grant_type", "refresh_token")
            add("refresh_token", refreshToken)
            add("client_id", clientId)
            add("client_secret", clientSecret)
        }


    private fun buildTokenRequest(formParams: FormBuilder): Request {
        val mediaType: MediaType? = "application/x-www-form-urlencoded; charset=UTF-8".toMediaTypeOrNull()
        val body = formParams.toByteArray().toRequestBody(mediaType)
        return Request.Builder().url(tokenUrl).post(body).build()
    }


    /**
     * A field missing from the JSON leaves the previous value in place, so a refresh response
     * without a new refresh_token keeps the old one.
     */
    private fun parseTokens(json: String) {
        val tokenData = ObjectMapper().readTree(json)
        tokenData["access_token"]?.let { accessToken = it.asText() }
        tokenData["refresh_token"]?.let { refreshToken = it.asText() }
        log.debug("New tokens extracted")
    }

    /**
     * The instance lock makes concurrent requests wait while one thread fetches a token, after
     * which the others find accessToken set and skip the fetch.
     */
    @Synchronized
    private fun authorize(chain: Interceptor.Chain): AuthorizedRequest {
        if (accessToken == null) {
            fetchToken()
        }
        // this counts also for refreshToken as the fetchToken already fetch the access token by the refresh token
        val newRequest = chain.request().newBuilder()
            .addHeader("Authorization", "Bearer $accessToken").build()

        // The token actually placed in the header is returned with the request, so a later 401 can
        // be matched against the token that was sent.
        return AuthorizedRequest(newRequest, accessToken)
    }

    private fun fetchToken() {
        try {
            val postBuilder: FormBuilder
            // Grant precedence: a held refresh token comes first, then client credentials when
            // useClientSecret is true, and otherwise the password grant with username and
            // password.
            when {
                refreshToken != null -> {
                    log.debug("Authentication Request from Refresh Token")
                    postBuilder = refreshTokenForm()
                }
                useClientSecret -> {
                    log.debug("Authentication Request with ClientSecret")
                    postBuilder = clientCredentialsForm()
                }
                else -> {
                    log.debug("Authentication Request createPasswordGrant")
                    postBuilder = passwordForm()
                }
            }

            val request = buildTokenRequest(postBuilder)
            val response = httpClient.newCall(request).execute()
            if (response.isSuccessful) {
                // string() reads the whole body and closes it.
                val json = response.body!!.string()
                parseTokens(json)
                cloudConnector.onCallFinished()
            } else {
                val message = "Authentication Request failed: ${response.code} - ${response.message}"
                log.debug(message)
                response.close()
                accessToken = null
                throwAuthError(LogoutException(message))
            }
        } catch (lex: Exception) {
            accessToken = null
            throwAuthError(LogoutException(lex))
        }
    }

    @Synchronized
    private fun shouldRetry(failedAccessToken: String?): Boolean {
        // If the 401 came back while the sent token is still the one held, that token is stale:
        // with neither a refresh token nor client credentials it is cleared and no retry follows,
        // otherwise a new one is fetched. If the held token already differs, another thread has
        // renewed it, so the request is simply retried.
        return if (failedAccessToken == accessToken) {
            if (refreshToken == null && !useClientSecret) {
                accessToken = null
                false
            } else {
                fetchToken()
                true
            }
        } else {
            true
        }
    }

    /**
     * The logout handler is told only when a refresh token is held, and the exception is thrown in
     * every case.
     */
    private fun throwAuthError(ex: LogoutException): Nothing {
        if (refreshToken != null) {
            oAuthErrorHandler.setLogoutException(ex)
        }
        throw ex
    }

    private data class AuthorizedRequest(val request: Request, val accessTokenInRequest: String?)

    /**
     * Custom form builder with URL encoding support
     */
    private class FormBuilder {
        private val content = ByteArrayOutputStream()

        fun add(name: String, value: String?) {
            writeParam(name, true, value, true)
        }

        /**
         * Appends name=value, with & before it from the second pair on, and a null value throws a
         * NullPointerException. Example: add("grant_type", "password") then add("scope", "a b")
         * gives grant_type=password&scope=a+b, because URLEncoder turns a space into +.
         */
        fun writeParam(inputName: String, encodeName: Boolean, value: String?, encodeValue: Boolean) {
            var finalName = inputName
            var finalValue: String = Objects.requireNonNull(value, "value")!!
            if (content.size() > 0) {
                content.write('&'.code)
            }
            try {
                if (encodeName) {
                    finalName = URLEncoder.encode(finalName, "UTF-8")
                }
                if (encodeValue) {
                    finalValue = URLEncoder.encode(finalValue, "UTF-8")
                }
                content.write(finalName.toByteArray(Charset.forName("UTF-8")))
                content.write('='.code)
                content.write(finalValue.toByteArray(Charset.forName("UTF-8")))
            } catch (ex: IOException) {
                throw RuntimeException(ex)
            }
        }

        fun toByteArray(): ByteArray = content.toByteArray()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val authorizedRequest = authorize(chain)
        var response: Response = chain.proceed(authorizedRequest.request)
        if (response.code == 401) {
            log.debug("Unauthorized in intercept: message:  ${response.message}")
            // If renewing the token throws, the 401 response is closed before the exception is
            // passed on, so its connection is released.
            val shouldRetry = try {
                shouldRetry(authorizedRequest.accessTokenInRequest)
            } catch (e: Throwable) {
                response.close()
                throw e
            }
            if (shouldRetry) {
                // The 401 response must be closed before the chain proceeds a second time, because
                // OkHttp refuses a new request while the previous response is still open.
                response.close()
                // A fresh authorize call picks up the token just fetched, and a second 401 is
                // returned to the caller unchanged.
                response = chain.proceed(authorize(chain).request)
            }
        }
        return response
    }

    /**
     * Current token, which is null before the first fetch or after a failed one.
     */
    fun getAccessToken(): String? {
        return accessToken
    }

    fun getRefreshToken(): String? {
        return refreshToken
    }

}
