/*
 * Supplies device API clients that send a fixed Authorization header, followed by a correlation
 * interceptor when an id is given. An endpoint containing localhost is rewritten onto the cloud
 * base URL.
 */
package ch.evvarix.nfcapp.cloud.impl

import ch.evvarix.cloud.server.clientapi.v3.to.DeviceApiAccessV3
import ch.evvarix.cloud.server.deviceapi.v2.client.DeviceApiV2Client
import ch.evvarix.nfcapp.cloud.CloudEndpoints
import ch.evvarix.nfcapp.model.config.AppInstanceId
import okhttp3.Interceptor
import okhttp3.Response
import java.net.MalformedURLException
import java.net.URL

class DeviceApiClientCache(
    private val apiEndpoint: String,
    private val authentication: DeviceApiAccessV3.Authentication,
    private val cloudEnvironment: CloudEndpoints
) : ClientCache<DeviceApiV2Client>() {

    private fun createAuthInterceptor(authentication: DeviceApiAccessV3.Authentication): Interceptor {
        // Computed once per interceptor; for example, type Bearer and credentials abc give "Bearer
        // abc".
        val authorization = "${authentication.type} ${authentication.credentials}"
        return object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                // original request
                val request = chain.request()
                // set the new headers
                val newRequest = request.newBuilder()
                    .header("Authorization", authorization)
                    .header("Accept", "application/json;charset=UTF-8")
                    .method(request.method, request.body)
                    .build()
                // execute the request
                return chain.proceed(newRequest)
            }
        }
    }

    private fun resolveEndpoint(): String {
        // Matches localhost anywhere in the string, not only in the host.
        return if (apiEndpoint.contains("localhost")) {
            resolveLocalEndpoint()
        } else {
            apiEndpoint
        }
    }

    // replaces protocol, host and port of the endpoint with those of the cloud environment
    private fun resolveLocalEndpoint(): String = try {
        val baseUrl = URL(cloudEnvironment.baseUrl)
        val originalUrl = URL(apiEndpoint)
        // Keeps only the endpoint's path and drops any query. For example, an endpoint on
        // localhost port 8080 with path /v2/devices becomes the base URL's protocol, host and port
        // plus /v2/devices. A base URL without an explicit port gives -1, which leaves the port
        // out.
        URL(baseUrl.protocol, baseUrl.host, baseUrl.port, originalUrl.path).toString()
    } catch (ex: MalformedURLException) {
        // On a malformed URL, the stack trace is printed and the endpoint is used unchanged.
        ex.printStackTrace()
        apiEndpoint
    }


    override fun createClient(correlationId: AppInstanceId?): DeviceApiV2Client =
        createService(
            resolveEndpoint(),
            DeviceApiV2Client::class.java,
            buildInterceptors(
                createAuthInterceptor(authentication),
                correlationId
            ),
            cloudEnvironment
        )
}
