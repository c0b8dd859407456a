/*
 * A time-based rolling policy for files in a SAF tree. It installs a
 * DefaultTimeBasedSafFileNamingAndTriggeringPolicy built with rootUri and SafTools. Its rollover
 * renames nothing and only schedules archive clean-up. start must run before rollover or
 * isTriggeringEvent. It parses the pattern, rejects compression and an explicit file property,
 * starts the sub-policy, and gives the archive remover maxHistory and totalSizeCap. stop waits for
 * any pending clean-up.
 */
package ch.qos.logback.core.rolling

import android.net.Uri
import ch.ergon.android.util.saf.SafFile
import ch.ergon.android.util.saf.SafTools
import ch.qos.logback.core.rolling.helper.ArchiveRemover
import ch.qos.logback.core.rolling.helper.CompressionMode
import ch.qos.logback.core.rolling.helper.Compressor
import ch.qos.logback.core.rolling.helper.FileNamePattern
import java.io.File
import java.util.Date
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Almost exact copy of [TimeBasedRollingPolicy] but with support for
 * [DefaultTimeBasedSafFileNamingAndTriggeringPolicy].
 */
open class TimeBasedSafRollingPolicy<E>(
  private val rootUri: Uri = SafFile.getDefaultRootUri(),
  private val safTools: SafTools = SafTools(),
) : TimeBasedRollingPolicy<E>(), TriggeringPolicy<E> {
  /**
   * Set in start only when maxHistory is non-zero and the sub-policy supplies a remover; while it
   * is null, rollover does nothing.
   */
  private var archiveRemover: ArchiveRemover? = null
  private var compressor: Compressor? = null

  /**
   * An explicit file property on the parent wins. Otherwise this is the current period's name
   * without a compression suffix, or an empty string if no sub-policy is set.
   */
  override fun getActiveFileName(): String =
    getParentsRawFileProperty() ?: timeBasedFileNamingAndTriggeringPolicy?.getCurrentPeriodsFileNameWithoutCompressionSuffix().orEmpty()

  override fun isTriggeringEvent(activeFile: File, event: E): Boolean {
    // Throws NullPointerException if called before start has set the sub-policy.
    return timeBasedFileNamingAndTriggeringPolicy!!.isTriggeringEvent(activeFile, event)
  }

  override fun rollover() {
    archiveRemover?.run {
      // Clean-up is dated by the sub-policy's clock.
      val archiveRemoverRunnerStartTime =
        Date(timeBasedFileNamingAndTriggeringPolicy!!.getCurrentTime())
      // Replaces any earlier future, so stop waits only for the latest clean-up.
      cleanUpFuture = this.cleanAsynchronously(archiveRemoverRunnerStartTime)
    }
  }

  override fun start() {
    // A missing pattern is the only problem that throws; the later checks log and return.
    if (super.fileNamePatternStr == null) {
      addWarn(FNP_NOT_SET)
      addWarn("See also http://logback.qos.ch/codes.html#tbr_fnp_not_set")
      throw IllegalStateException(FNP_NOT_SET + "See also http://logback.qos.ch/codes.html#tbr_fnp_not_set")
    }

    super.fileNamePattern = FileNamePattern(super.fileNamePatternStr, context)
    // Derives compressionMode from the configured pattern; anything other than NONE aborts just
    // below.
    super.determineCompressionMode()

    if (super.compressionMode != CompressionMode.NONE) {
      addError("Compression is not supported in LazyRollingSafAppender. Aborting")
      return
    }

    compressor = Compressor(super.compressionMode)
    compressor!!.setContext(context)

    val patternWithoutCompSuffix =
      Compressor.computeFileNameStrWithoutCompSuffix(super.fileNamePatternStr, super.compressionMode)
    super.fileNamePatternWithoutCompSuffix = FileNamePattern(patternWithoutCompSuffix, context)
    addInfo("Will use the pattern " + super.fileNamePatternWithoutCompSuffix + " for the active file")

    // A sub-policy set beforehand is kept; otherwise the SAF one is created.
    if (timeBasedFileNamingAndTriggeringPolicy == null) {
      timeBasedFileNamingAndTriggeringPolicy =
        DefaultTimeBasedSafFileNamingAndTriggeringPolicy(rootUri, safTools)
    }

    timeBasedFileNamingAndTriggeringPolicy!!.setContext(context)
    // Both must be set before its start, which reads the pattern and the rolling context from this
    // policy.
    timeBasedFileNamingAndTriggeringPolicy!!.setTimeBasedRollingPolicy(this)

    timeBasedFileNamingAndTriggeringPolicy!!.start()
    // Returns before this policy is started.
    if (!timeBasedFileNamingAndTriggeringPolicy!!.isStarted) {
      addWarn("Subcomponent did not start. TimeBasedSafRollingPolicy will not start.")
      return
    }

    // With maxHistory 0 there is no archive remover, so totalSizeCap alone has no effect and only
    // triggers a warning.
    if (super.maxHistory != 0) {
      archiveRemover = timeBasedFileNamingAndTriggeringPolicy!!.getArchiveRemover()
      if (archiveRemover != null) {
        archiveRemover!!.setMaxHistory(super.maxHistory)
        archiveRemover!!.setTotalSizeCap(totalSizeCap.size)
        if (super.cleanHistoryOnStart) {
          addInfo("Cleaning on start up")
          val now = Date(timeBasedFileNamingAndTriggeringPolicy!!.getCurrentTime())
          // Clean-up runs asynchronously, and cleanUpFuture lets stop wait for it.
          cleanUpFuture = archiveRemover!!.cleanAsynchronously(now)
        }
      }
    } else if (!super.isUnboundedTotalSizeCap()) {
      addWarn("'maxHistory' is not set, ignoring 'totalSizeCap' option with value [" + totalSizeCap + "]")
    }

    // An explicit file would override the computed name in getActiveFileName.
    if (getParentsRawFileProperty() != null) {
      addError("'file' property must not be explicitly set on the parent appender of TimeBasedSafRollingPolicy. Aborting")
      return
    }

    // Reached only when every check above has passed.
    super.start()
  }

  override fun stop() {
    // A policy that never started has no clean-up to wait for.
    if (!isStarted) {
      return
    }
    waitForAsynchronousJobToStop(cleanUpFuture, "clean-up")
    super.stop()
  }

  private fun waitForAsynchronousJobToStop(aFuture: Future<*>?, jobDescription: String) {
    if (aFuture != null) {
      try {
        // Blocks for up to 30 seconds; a timeout or failure is reported and stop continues.
        aFuture[30, TimeUnit.SECONDS]
      } catch (e: TimeoutException) {
        addError("Timeout while waiting for $jobDescription job to finish", e)
      } catch (e: Exception) {
        addError("Unexpected exception while waiting for $jobDescription job to finish", e)
      }
    }
  }

  override fun toString(): String {
    return "c.q.l.core.rolling.TimeBasedSafRollingPolicy@" + this.hashCode()
  }

  companion object {
    /**
     * Ends with a space because the link text is appended to it.
     */
    const val FNP_NOT_SET =
      "The FileNamePattern option must be set before using TimeBasedSafRollingPolicy. "
  }
}
