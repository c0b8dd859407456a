/*
 * Enforces retention of rolled log archives whose files are created, measured, listed and deleted
 * through a file provider instead of direct file system calls. clean gathers the archive names
 * matching the file name pattern and deletes those dated before the maxHistory cutoff. When a
 * positive cap is set, it then trims the remaining files against totalSizeCap, and finally it
 * removes directories left empty. The two setters change the limits used by later clean calls, and
 * cleanAsynchronously runs the same pass on the context's executor.
 */
package ch.qos.logback.core.rolling.helper

import ch.ergon.android.util.logback.provider.RollingFileFinder
import ch.ergon.android.util.logback.provider.RollingFileProvider
import ch.qos.logback.core.CoreConstants
import ch.qos.logback.core.spi.ContextAwareBase
import ch.qos.logback.core.util.FileSize
import java.io.File
import java.io.FilenameFilter
import java.util.ArrayDeque
import java.util.Date
import java.util.concurrent.Future

/**
 * Copy of [TimeBasedArchiveRemover] that finds, measures and deletes the archives through a
 * [RollingFileProvider], so it works on files that are not [File]s of the file system (SAF).
 */
class TimeBasedSafArchiveRemover(
  private val fileNamePattern: FileNamePattern,
  private val rc: RollingCalendar,
  private val fileProvider: RollingFileProvider,
) : ContextAwareBase(), ArchiveRemover {
  private var maxHistory = CoreConstants.UNBOUND_HISTORY
  private var totalSizeCap = CoreConstants.UNBOUNDED_TOTAL_SIZE_CAP
  private val dateParser = DateParser(fileNamePattern)
  private val fileSorter = FileSorter(dateParser, IntParser(fileNamePattern))

  /**
   * Deletes the files older than maxHistory periods before now, then the oldest ones beyond
   * totalSizeCap, then the directories left empty.
   */
  override fun clean(now: Date) {
    val files = findFiles()
    // filterFiles also takes the expired names out of files, so the size pass below only measures
    // the files that were kept.
    val expiredFiles = filterFiles(files, createExpiredFileFilter(now))
    for (f in expiredFiles) {
      delete(fileProvider.newFile(f))
    }

    if (totalSizeCap != CoreConstants.UNBOUNDED_TOTAL_SIZE_CAP && totalSizeCap > 0) {
      capTotalSize(files)
    }

    for (dir in findEmptyDirs()) {
      delete(fileProvider.newFile(dir))
    }
  }

  private fun delete(file: File): Boolean {
    addInfo("deleting $file")
    val ok = fileProvider.deleteFile(file)
    if (!ok) {
      addWarn("cannot delete $file")
    }
    return ok
  }

  private fun capTotalSize(filenames: List<String>) {
    var totalSize = 0L
    var totalRemoved = 0L

    val fnames = filenames.toTypedArray()
    fileSorter.sort(fnames)
    for (name in fnames) {
      val f = fileProvider.newFile(name)
      var size = fileProvider.length(f)
      // Once the running total passes the cap, every later file is deleted too, because a deleted
      // file's size still counts toward the total: with a cap of 100 and sizes 60, 50 and 30, the
      // 60 is kept and the 50 and the 30 are deleted.
      if (totalSize + size > totalSizeCap) {
        addInfo("Deleting [$f] of size ${FileSize(size)}")
        if (!delete(f)) {
          // A failed delete counts as zero, so it adds nothing to the removed total or to the
          // running total.
          size = 0
        }
        totalRemoved += size
      }
      totalSize += size
    }

    addInfo("Removed  ${FileSize(totalRemoved)} of files")
  }

  override fun setMaxHistory(maxHistory: Int) {
    this.maxHistory = maxHistory
  }

  override fun setTotalSizeCap(totalSizeCap: Long) {
    this.totalSizeCap = totalSizeCap
  }

  override fun toString() = "c.q.l.core.rolling.helper.TimeBasedSafArchiveRemover"

  override fun cleanAsynchronously(now: Date): Future<*> {
    return getContext().scheduledExecutorService.submit { clean(now) }
  }

  private fun createExpiredFileFilter(baseDate: Date) = FilenameFilter { _, path ->
    val fileDate = rc.normalizeDate(dateParser.parseFilename(path))
    // The cutoff is the end of the period lying maxHistory periods before baseDate, and the
    // rolling calendar normalizes both dates before the strict comparison.
    val refDate = rc.normalizeDate(rc.getEndOfNextNthPeriod(baseDate, -maxHistory))
    fileDate < refDate
  }

  /**
   * Returns the accepted names and removes them from filenames.
   */
  private fun filterFiles(filenames: MutableList<String>, filter: FilenameFilter): List<String> {
    val matchedFiles = mutableListOf<String>()
    for (f in filenames.toTypedArray()) {
      if (filter.accept(null, f)) {
        matchedFiles.add(f)
        filenames.remove(f)
      }
    }
    return matchedFiles
  }

  private fun findFiles(): MutableList<String> = RollingFileFinder(fileProvider).findFiles(fileNamePattern.toRegex())

  /**
   * Deepest directories first, so a parent holding only an empty child is removed after it.
   */
  private fun findEmptyDirs(): List<String> {
    val dirList = RollingFileFinder(fileProvider).findDirs(fileNamePattern.toRegex()).reversed()
    val emptyDirs = ArrayDeque<String>()
    for (dir in dirList) {
      val childSize = fileProvider.list(fileProvider.newFile(dir), null)!!.size
      // A directory with one child also counts when that child is the directory collected just
      // before it. Only that last collected entry is compared, so nested empty directories are
      // caught one level at a time.
      if (childSize == 0 || (childSize == 1 && emptyDirs.size > 0 && fileProvider.newFile(dir) == fileProvider.newFile(emptyDirs.peekLast()).parentFile)) {
        emptyDirs.add(dir)
      }
    }
    return emptyDirs.toList()
  }
}
