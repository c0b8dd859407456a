package ch.ergon.android.util.saf

import android.content.Context
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * A singleton that provides access to the application context.
 *
 * Uses a lazy delegated property to initialize the context once when first accessed.
 */
object AppContextProvider {
    /**
     * The application context, lazily initialized when first accessed.
     * Delegates initialization to [getContextFrom].
     */
    private val contextLazy: Context by lazy { getContextFrom() }

    /**
     * The application context that can be used to access system resources.
     *
     * @return The application context
     * @throws IllegalStateException if the context cannot be obtained
     */
    val context: Context
        get() = contextLazy

    /**
     * Obtains the application context using reflection.
     *
     * @return The application context
     * @throws IllegalStateException if the context cannot be obtained
     */
    private fun getContextFrom(): Context {
        // Only these four reflective failures are wrapped, each as an IllegalStateException that
        // keeps the cause. The lazy delegate does not cache a thrown exception, so a failed lookup
        // is retried on the next access of context.
        return try {
            val appGlobalsClass = Class.forName("android.app.AppGlobals")
            val method: Method = appGlobalsClass.getDeclaredMethod("getInitialApplication")
            // getInitialApplication is static, so invoke ignores the receiver passed here.
            val rawContext = method.invoke(appGlobalsClass) as Context
            // The value is held for the whole process, so it is taken as the application context
            // rather than the raw returned object.
            rawContext.applicationContext
        } catch (e: ClassNotFoundException) {
            throw IllegalStateException("cannot determine context via reflection -- are we running on Android?", e)
        } catch (e: NoSuchMethodException) {
            throw IllegalStateException("cannot determine context via reflection -- are we running on Android?", e)
        } catch (e: IllegalAccessException) {
            throw IllegalStateException("cannot determine context via reflection -- are we running on Android?", e)
        } catch (e: InvocationTargetException) {
            throw IllegalStateException("cannot determine context via reflection -- are we running on Android?", e)
        }
    }
}
