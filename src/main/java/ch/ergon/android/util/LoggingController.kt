/*
 * Switches the app's logging at runtime through flags on AppLog.instance. Enabling file logging
 * sets the root level to DEBUG and rebuilds logback from the logback.xml asset; disabling sets the
 * level to OFF. Each setter acts only when the requested state differs from the current one.
 */
package ch.ergon.android.util

import android.content.Context
import ch.qos.logback.classic.Level
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.joran.JoranConfigurator
import ch.qos.logback.core.joran.spi.JoranException
import org.slf4j.LoggerFactory
import java.io.IOException

open class LoggingController(private val context: Context) {

    private val logger = AppLog.TaggedLogger(LoggingController::class.java)

    private fun reloadLogbackConfig() {
        val loggerContext = LoggerFactory.getILoggerFactory() as LoggerContext
        // reset discards the current appenders and configuration before logback.xml is read again.
        // If the read fails, the error is logged and not rethrown.
        loggerContext.reset()
        val configurator = JoranConfigurator()
        configurator.context = loggerContext
        try {
            context.assets.open("logback.xml").use { stream ->
                configurator.doConfigure(stream)
            }
        } catch (ex: JoranException) {
            logger.errorWithException(ex, "Faild to restart logger")
        } catch (ex: IOException) {
            logger.errorWithException(ex, "Faild to restart logger")
        }
    }

    fun setFileLoggingEnabled(enabled: Boolean) {
        val appLog = AppLog.instance
        if (appLog.isDebugEnabled != enabled) {
            appLog.isDebugEnabled = enabled
            // The level is set before the reload, and the configuration is read again only when
            // logging is enabled.
            appLog.setRootLevel(if (enabled) Level.DEBUG else Level.OFF)
            if (enabled) {
                reloadLogbackConfig()
                logger.debug("Enabled logging to file")
            } else {
                logger.debug("Disabled logging to file")
            }
        }
    }

    fun setInterfaceLoggingEnabled(enabled: Boolean) {
        val appLog = AppLog.instance
        if (enabled != appLog.isProfileEnabled) {
            // Only the flag changes here. A message is logged only when logging is enabled.
            appLog.isProfileEnabled = enabled
            if (enabled) {
                logger.debug("Enabled logging on log interface")
            }
        }
    }
}
