/*
 * Builds clients for any Retrofit interface at the cloud base URL plus a base path, with only a
 * correlation interceptor and no authentication.
 */
package ch.evvarix.nfcapp.cloud.impl

import ch.evvarix.nfcapp.cloud.CloudEndpoints
import ch.evvarix.nfcapp.model.config.AppInstanceId
import okhttp3.Interceptor

class ServiceClientCache<T>(
    private val cloudEnvironment: CloudEndpoints,
    private val basePath: String,
    private val apiClass: Class<T>
) : ClientCache<T>() {
    override fun createClient(correlationId: AppInstanceId?): T {
        // Plain concatenation, so basePath must supply its own leading slash.
        val apiEndpoint = cloudEnvironment.baseUrl + basePath
        val interceptors = listOfNotNull<Interceptor>(correlationId?.let { CorrelationIdInterceptor(it) })
        return createService(apiEndpoint, apiClass, interceptors, cloudEnvironment)
    }
}
