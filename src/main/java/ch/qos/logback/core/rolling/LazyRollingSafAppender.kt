/*
 * A rolling appender that writes to SAF files under rootUri. The active file and every output
 * stream are built from rootUri and SafTools. Rollover closes the stream, runs the policy's
 * rollover and reopens the active file. start refuses compression and prudent mode.
 */
package ch.qos.logback.core.rolling

import android.net.Uri
import androidx.annotation.Keep
import ch.ergon.android.util.logback.SafFileOutputStream
import ch.ergon.android.util.saf.SafFile
import ch.ergon.android.util.saf.SafTools
import ch.qos.logback.core.rolling.helper.CompressionMode
import java.io.IOException
import kotlin.concurrent.withLock

@Keep
class LazyRollingSafAppender<E>(
  private val rootUri: Uri = SafFile.getDefaultRootUri(),
  private val safTools: SafTools = SafTools(),
) : RollingFileAppender<E>() {
  private fun attemptOpenFile() {
    val activeFileName = rollingPolicy.activeFileName
    try {
      currentlyActiveFile = SafFile(rootUri, activeFileName, safTools)
      openFile(activeFileName)
    } catch (e: IOException) {
      // On failure no new output stream is set, so the stream closed before stays closed.
      addError("setFile($activeFileName, false) call failed.", e)
    }
  }

  private fun attemptRollover() {
    try {
      rollingPolicy.rollover()
    } catch (rf: RolloverFailure) {
      addWarn("RolloverFailure occurred. Deferring roll-over.")
      // The rollover is deferred and writing continues on the current file.
      append = true
    }
  }

  override fun openFile(fileName: String?): Boolean {
    // The append flag passed is always true; a null fileName throws at the !!.
    val newOutputStream = SafFileOutputStream(rootUri, fileName!!, true, safTools)
    setOutputStream(newOutputStream)

    return true
  }

  override fun rollover() {
    // All three steps hold the appender's lock, so writes that take the same lock cannot see a
    // closed or half-switched stream.
    lock.withLock {
      closeOutputStream()
      attemptRollover()
      attemptOpenFile()
    }
  }

  override fun start() {
    // Both checks return before super.start, leaving the appender unstarted.
    if (rollingPolicy.compressionMode != CompressionMode.NONE) {
      addError("Compression is not supported in LazyRollingSafAppender. Aborting")
      return
    }

    if (isPrudent) {
      addError("Prudent mode is not supported in LazyRollingSafAppender. Aborting")
      return
    }

    super.start()

    val fileName = file
    // Triggering checks receive currentlyActiveFile, so it is replaced by a SafFile with the same
    // name.
    currentlyActiveFile = SafFile(rootUri, fileName, safTools)

    addInfo("Active log file name for SafFile: ${file}")
  }
}
