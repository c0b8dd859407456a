/*
 * Supplies logback with a fixed log directory path as a property value.
 */
package ch.ergon.android.util.logback

import androidx.annotation.Keep
import ch.qos.logback.core.PropertyDefinerBase

@Keep
class LogPathPropertyDefiner : PropertyDefinerBase() {
    override fun getPropertyValue(): String = "/logs/example.vendor.app"
}
