/*
 * Turns a list of interceptors and a cloud environment into an OkHttpClient with 30-second read
 * and connect timeouts. It creates the trust manager first and builds the socket factory from it.
 */
package ch.evvarix.nfcapp.cloud.impl

import ch.evvarix.nfcapp.cloud.CloudEndpoints
import ch.ergon.android.util.AppLog
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Builds OkHttp clients that trust the key store of the cloud environment.
 * If the custom trust setup cannot be created, the default one is used.
 */
class OkHttpClientFactory {

    private fun createSocketFactory(manager: X509TrustManager?): SSLSocketFactory? =
        try {
            // The manager may be null here; any failure while building the context is logged and
            // yields null.
            val trustManagers = arrayOf(manager)

            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, trustManagers, null)

            sslContext.socketFactory
        } catch (ex: Exception) {
            logger.warn("coud not create SSLSocketFactory", ex)
            null
        }

    private fun createTrustManager(cloudEnvironment: CloudEndpoints): X509TrustManager? {
        val trustManagerFactoryAlgorithm = TrustManagerFactory.getDefaultAlgorithm()
        return try {
            val trustManagerFactory = TrustManagerFactory.getInstance(trustManagerFactoryAlgorithm)
            trustManagerFactory.init(cloudEnvironment.keyStore)

            // Only the first trust manager is used; an empty array or a non-X509 manager throws,
            // which is caught below and gives null.
            trustManagerFactory.trustManagers[0] as X509TrustManager
        } catch (ex: Exception) {
            logger.warn("coud not create custom X509TrustManager", ex)
            null
        }
    }

    fun createClient(interceptors: List<Interceptor>, cloudEnvironment: CloudEndpoints): OkHttpClient =
        OkHttpClient.Builder()
            .apply {
                // Added as application interceptors in list order, so earlier ones see the request
                // first.
                interceptors.forEach { addInterceptor(it) }
                val trustManager = createTrustManager(cloudEnvironment)
                val socketFactory = createSocketFactory(trustManager)
                // Both must be present, since OkHttp's sslSocketFactory needs the matching trust
                // manager.
                if (trustManager != null && socketFactory != null)
                    this.sslSocketFactory(socketFactory, trustManager)
                readTimeout(30, TimeUnit.SECONDS)
                connectTimeout(30, TimeUnit.SECONDS)
            }.build()

    companion object {
        private val logger = AppLog.TaggedLogger(OkHttpClientFactory::class.java)
    }
}
