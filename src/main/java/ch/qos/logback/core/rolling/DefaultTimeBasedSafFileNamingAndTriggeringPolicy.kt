/*
 * A time-based naming and triggering policy whose archive remover reaches files through the
 * Storage Access Framework. After the inherited start, it installs a TimeBasedSafArchiveRemover
 * that gets its files from a SafFileProvider for the same root Uri and SafTools.
 */
package ch.qos.logback.core.rolling

import android.net.Uri
import ch.ergon.android.util.logback.provider.SafFileProvider
import ch.ergon.android.util.saf.SafTools
import ch.qos.logback.core.joran.spi.NoAutoStart
import ch.qos.logback.core.rolling.helper.TimeBasedSafArchiveRemover

/**
 * Not started automatically by Joran; it is started by its rolling policy.
 */
@NoAutoStart
class DefaultTimeBasedSafFileNamingAndTriggeringPolicy<E>(
  private val rootUri: Uri,
  private val safTools: SafTools,
) : DefaultTimeBasedFileNamingAndTriggeringPolicy<E>() {
  override fun start() {
    super.start()

    // On earlier errors it returns before the SAF remover is created and before started is set
    // here.
    if (!super.isErrorFree()) {
      return
    }

    val fileNamePattern = tbrp.fileNamePattern
    val rc = this.rc
    val provider = SafFileProvider(rootUri, safTools)
    archiveRemover = TimeBasedSafArchiveRemover(fileNamePattern, rc, provider)
    // The remover needs the context to report its status.
    archiveRemover.setContext(context)
    started = true
    addInfo("started DefaultTimeBasedSafFileNamingAndTriggeringPolicy")
  }

  override fun toString() = "c.q.l.core.rolling.DefaultTimeBasedSafFileNamingAndTriggeringPolicy"
}
