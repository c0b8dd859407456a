/*
 * Serves read-only file content from the SAF profile folder through a content provider. When the
 * system attaches the provider, attachInfo stores a process-wide base URI built from the provider
 * authority, and buildUri later uses it to form URIs for relative paths. Dependencies are injected
 * lazily on the first openFile call, not in onCreate. openFile resolves the URI path against the
 * configured profile folder via SafTools, and StreamPipeWriter copies the opened stream into a
 * pipe that the caller reads. Queries, inserts, updates, deletes and type lookups all return null
 * or zero.
 */
package ch.ergon.android.util.saf

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import ch.evvarix.nfcapp.profile.ProfileSettings
import ch.ergon.android.util.AppLog
import dagger.android.AndroidInjection
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import javax.inject.Inject

/**
 * Exposes the files below the profile directory chosen through the
 * storage access framework as `content://` [Uri]s, whose path is resolved
 * relative to that directory. File contents are streamed to the caller
 * through a pipe.
 *
 * No permission checks are done at this level.
 */
class EvvarixDirectoryContentProvider : ContentProvider() {

    companion object {
        private val logger = AppLog.TaggedLogger(EvvarixDirectoryContentProvider::class.java)

        /**
         * Initialized from the authority in [ProviderInfo] when [attachInfo] gets called.
         */
        private var uriBase: Uri? = null

        /**
         * Synchronized on the companion so that two concurrent attaches cannot both pass the null
         * check. A second call throws IllegalStateException, so only one provider instance per
         * process can attach successfully.
         */
        @Synchronized
        private fun setBaseUriOnce(baseUri: String) {
            check(uriBase == null) { "cannot re-initialize contentUriBase" }
            uriBase = Uri.parse(baseUri)
        }

        fun buildUri(path: String): Uri =
            requireNotNull(uriBase) { "${EvvarixDirectoryContentProvider::class.simpleName}: contentUriBase has not been initialized yet" }
                .let { Uri.withAppendedPath(it, path) }
    }

    private fun initContentUriBase(providerInfo: ProviderInfo?) {
        logger.info("initializing contentUriBase")
        // A null info is only logged and leaves uriBase null, so later buildUri calls keep
        // failing.
        if (providerInfo == null) logger.errorMessage("failure initializing contentUriBase: providerInfo is null")
        else setBaseUriOnce("content://${providerInfo.authority}")
    }

    override fun attachInfo(context: Context?, info: ProviderInfo?) {
        // The base is set before super.attachInfo, which runs onCreate, so it is available from
        // the provider's first lifecycle callback on.
        initContentUriBase(info)
        super.attachInfo(context, info)
    }

    @Inject lateinit var settings: ProfileSettings
    @Inject lateinit var safTools: SafTools

    /**
     * Synchronized so that concurrent openFile calls inject only once. settings serves as the
     * marker because both fields are filled by the same inject call.
     */
    @Synchronized
    fun injectDependencies() {
        if (::settings.isInitialized) return // skip if already initialized

        logger.info("about to perform DI on EvvarixDirectoryContentProvider")
        AndroidInjection.inject(this) // make sure we're injected
        logger.info("finished performing DI on EvvarixDirectoryContentProvider")
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun onCreate(): Boolean = true

    /**
     * mode is ignored, so every request gets a read pipe. The source stream is opened on the
     * calling thread, so an exception from SafTools, such as FileNotFoundException for a missing
     * path segment, propagates out of openFile.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        injectDependencies()
        logger.debug("uri got requested: $uri")

        return openPipeHelper(uri, "*/*", null, openStreamForUri(uri), StreamPipeWriter())
    }

    /**
     * Returns null when no profile folder is configured or the URI has no path; the writer then
     * only logs.
     */
    private fun openStreamForUri(uri: Uri): InputStream? {
        val profileDirectoryUri = settings.profileFolderUri

        if (profileDirectoryUri == null) {
            logger.errorMessage("profileDirectoryUri is undefined in DeviceProfileFactorySettings")
            return null
        }

        // A URI path of /docs/a.txt becomes docs/a.txt relative to the profile folder.
        val path = stripLeadingSlash(uri.path)
        if (path == null) {
            logger.errorMessage("path in uri is invalid: $uri")
            return null
        }

        return safTools.openInputStream(profileDirectoryUri, path)
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    /**
     * Closes both the source stream and the pipe's write end after copying. On IOException it
     * closes the pipe with an error, so the reader sees a failure rather than a normal end of
     * data.
     */
    private class StreamPipeWriter : ContentProvider.PipeDataWriter<InputStream> {
        override fun writeDataToPipe(output: ParcelFileDescriptor,
                                     uri: Uri,
                                     mimeType: String,
                                     opts: Bundle?,
                                     stream: InputStream?) {
            stream?.let {
                try {
                    it.use { input ->
                        val target = FileOutputStream(output.fileDescriptor)
                        target.use { out ->
                            val byteCount = input.copyTo(out)
                            logger.debug("writeDataToPipe() copied $byteCount bytes")
                            out.flush()
                        }
                    }
                } catch (e: IOException) {
                    logger.warn("writeDataToPipe(): failure transferring data -- maybe the receiving end closed prematurely without reading all data: ${e.message}")
                    output.closeWithError("writeDataToPipe(): failure transferring data")
                }
            } ?: logger.errorMessage("given InputStream is null")
        }
    }

    // we only write through pipes here
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    /**
     * Removes only one slash, so //a becomes /a. Empty segments are dropped later by
     * splitPathSegments anyway.
     */
    private fun stripLeadingSlash(path: String?): String? = path?.let { if (it.startsWith('/')) it.substring(1) else it }
}
