/*
 * Keeps up to five API clients, one per correlation id, and builds new ones with Retrofit over an
 * OkHttp client from OkHttpClientFactory. Subclasses implement createClient, typically by
 * combining buildInterceptors and createService. Callers get clients through newApiClient, which
 * reuses the cached client when the same id, or null, was seen before.
 */
package ch.evvarix.nfcapp.cloud.impl

import ch.evvarix.nfcapp.cloud.CloudEndpoints
import ch.evvarix.nfcapp.model.config.AppInstanceId
import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.PropertyAccessor
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import okhttp3.Interceptor
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

abstract class ClientCache<T> {
    /**
     * Insertion-ordered map, so keys.first() is the earliest added key; a cache hit does not move
     * its entry.
     */
    private val cache = mutableMapOf<CorrelationIdKey, T>()

    protected fun buildInterceptors(interceptor: Interceptor?, correlationId: AppInstanceId?): List<Interceptor> {
        return listOfNotNull(
            interceptor,
            correlationId?.let { CorrelationIdInterceptor(it) }
        )
    }

    protected abstract fun createClient(correlationId: AppInstanceId?): T

    protected fun <S> createService(url: String, serviceClass: Class<S>, interceptors: List<Interceptor>, cloudEnvironment: CloudEndpoints): S {
        // Retrofit rejects a base URL without a trailing slash, so a path ending in /api becomes
        // /api/.
        val urlWithTrailingSlash = if (url.endsWith("/")) url else "$url/"
        val client = OkHttpClientFactory().createClient(interceptors, cloudEnvironment)
        val objectMapper = ObjectMapper()
        objectMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        val builder = Retrofit.Builder()
            .baseUrl(urlWithTrailingSlash)
            .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create())
            .addConverterFactory(JacksonConverterFactory.create(objectMapper))
            .client(client)
        return builder.build().create(serviceClass)
    }

    @Synchronized
    fun newApiClient(correlationId: AppInstanceId? = null): T {
        val key = CorrelationIdKey(correlationId)
        val cachedClient = cache[key]
        if (cachedClient == null) {
            // keep at most five clients, dropping the oldest one
            if (cache.size == 5) {
                cache.remove(cache.keys.first())
            }
            return createClient(correlationId).also { cache[key] = it }
        } else {
            return cachedClient
        }
    }

    /**
     * Wraps the nullable id so that calls without a correlation id share their own cache entry.
     */
    private data class CorrelationIdKey(val correlationId: AppInstanceId?)

    @Synchronized
    protected fun clearCache() {
        cache.clear()
    }

    private companion object
}
