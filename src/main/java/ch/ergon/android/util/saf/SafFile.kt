package ch.ergon.android.util.saf

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.io.FileFilter
import java.io.IOException
import java.io.OutputStream

/**
 * Implements [File] using the Storage Access framework (SAF) and [SafTools].
 *
 * Implements the [File] interface using Android's Storage Access Framework. This implementation
 * of the filesystem API is limited in its functionality; it covers what the logback storage
 * components use.
 *
 * @param rootUri Root [Uri] of the log directory to be accessed.
 * @param pathname The pathname of this [File].
 * @param safTools An instance of [SafTools] to be used for filesystem access.
 */
class SafFile(
  private val rootUri: Uri,
  pathname: String,
  private val safTools: SafTools,
) : File(pathname) {

  /**
   * The relative path of this [File], i.e. the path relative to the root of the log directory.
   */
  private val relativePath: String = normalizePath(pathname)

  /**
   * The [DocumentFile] of the root URI. This is computed lazily i.e. only on first access.
   */
  private val documentFile: DocumentFile by lazy { safTools.fromTreeUri(rootUri) }

  /**
   * All queries resolve relativePath against the root DocumentFile, which is built once per
   * instance on first use.
   */
  override fun delete(): Boolean {
    return safTools.delete(documentFile, relativePath)
  }

  override fun exists(): Boolean {
    return safTools.exists(documentFile, relativePath)
  }

  override fun getAbsolutePath(): String {
    // Paths are relative to the root URI; they are reported as absolute by prefixing a slash.
    return "/$relativePath"
  }

  /**
   * absolutePath adds a leading slash that the constructor strips again, so the copy has the same
   * root and relativePath.
   */
  override fun getAbsoluteFile(): SafFile {
    return SafFile(rootUri, absolutePath, safTools)
  }

  override fun isDirectory(): Boolean {
    return safTools.isDirectory(documentFile, relativePath)
  }

  override fun list(): Array<String>? {
    return safTools.listFilenamesArray(documentFile, relativePath)
  }

  override fun listFiles(filter: FileFilter?): Array<SafFile>? {
    return safTools.mapFiles(documentFile, relativePath) { SafFile(rootUri, it, safTools) }
      ?.filter { filter == null || filter.accept(it) }?.toTypedArray()
  }

  @Throws(IOException::class)
  fun openOutputStream(append: Boolean): OutputStream {
    // Opens through rootUri directly, so writing does not trigger resolution of the lazy
    // documentFile.
    return safTools.openOutputStream(rootUri, relativePath, append)
  }

  /**
   * Drops exactly one leading slash: "/logs/app.log" becomes "logs/app.log", "//x" becomes "/x".
   * Other paths are kept as they are.
   */
  fun normalizePath(pathname: String) = if (pathname.startsWith("/")) pathname.drop(1) else pathname

  override fun length(): Long = safTools.length(documentFile, relativePath)

  companion object {
    // Parsed once and shared by every caller of getDefaultRootUri.
    private val DEFAULT_ROOT_URI: Uri =
      Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AExampleApp")

    /**
     * The folder the user granted, where the log files go; set by the log settings.
     */
    @JvmStatic
    var logRootUri: Uri? = null

    /**
     * Default root [Uri] of the log directory: the granted folder, else the placeholder.
     */
    fun getDefaultRootUri(): Uri = logRootUri ?: DEFAULT_ROOT_URI
  }
}
