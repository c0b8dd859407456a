/*
 * Treats a storage access framework tree as a file system addressed by slash-separated relative
 * paths, built on DocumentFile and ContentResolver. Most methods first walk the path from a root
 * DocumentFile with resolvePath, doing one findFile lookup per segment, and then query or act on
 * the document found. Writing works the other way: openOutputStream splits the path, creates any
 * missing directories and the file, then opens a stream in truncate or append mode.
 * UnsupportedOperationException from DocumentFile and null results are turned into IOException or
 * FileNotFoundException, so callers deal with a single exception family.
 */
package ch.ergon.android.util.saf

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.annotation.Keep
import androidx.documentfile.provider.DocumentFile
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * Helping Utility for using Androids Storage Access Framework, focused on
 * reading and writing content.
 */
class SafTools(private val context: Context) {

    /**
     * Allows construction without arguments, taking the context from AppContextProvider.
     */
    constructor() : this(AppContextProvider.context)

    companion object {
        // ContentResolver mode strings: "wa" appends to existing content, and "wt" truncates
        // before writing.
        private fun writeMode(append: Boolean): String = if (append) "wa" else "wt"
    }

    private fun resolveContentResolver(): ContentResolver = context.contentResolver

    /**
     * A missing path segment throws FileNotFoundException instead of returning false.
     */
    fun delete(rootDocumentFile: DocumentFile, relativePathname: String): Boolean {
        return resolvePath(rootDocumentFile, relativePathname).delete()
    }

    /**
     * Any failure while resolving, including a missing segment or an I/O error, is reported as
     * false.
     */
    fun exists(rootDocumentFile: DocumentFile, relativePathname: String): Boolean {
        return try {
            val file = resolvePath(rootDocumentFile, relativePathname)
            file.exists()
        } catch (ex: Exception) {
            false
        }
    }

    fun isDirectory(rootDocumentFile: DocumentFile, relativePathname: String): Boolean {
        return resolvePath(rootDocumentFile, relativePathname).isDirectory
    }

    /**
     * JvmOverloads generates the shorter overloads for Java callers. A null or empty path resolves
     * to the root itself.
     */
    @JvmOverloads
    fun getLastModified(rootDocumentFile: DocumentFile, relativePathname: String? = "", withFiles: Boolean = false): Long {
        val file = resolvePath(rootDocumentFile, relativePathname.orEmpty())
        val dirModTime = file.lastModified()
        // If the directory is stamped 100 and its files 150 and 120, the result is 150. An empty
        // directory yields null, which becomes 0, so the directory's own time wins.
        val mostRecentFileModified = if (withFiles && file.isDirectory)
            file.listFiles().map { it.lastModified() }.maxOrNull() ?: 0L else 0L

        return Math.max(dirModTime, mostRecentFileModified)
    }

    fun length(rootDocumentFile: DocumentFile, relativePathname: String): Long {
        return resolvePath(rootDocumentFile, relativePathname).length()
    }

    @Keep
    fun renameTo(rootDocumentFile: DocumentFile, relativePathname: String, newRelativePathname: String): Boolean {
        val file = resolvePath(rootDocumentFile, relativePathname)
        // newRelativePathname is passed unchanged as the new display name; it is not resolved as a
        // path, so the document stays in its directory.
        return file.renameTo(newRelativePathname)
    }

    fun listFilenamesArray(rootDocumentFile: DocumentFile, relativePathname: String): Array<String> {
        return listFilenames(rootDocumentFile, relativePathname).toTypedArray()
    }

    fun mapFiles(rootDocumentFile: DocumentFile,
                 relativePathname: String,
                 safFileCreator: (subRelativePathname: String) -> SafFile,
    ): Array<SafFile> {
        // Each name is prefixed with the listed path, so "logs" and "a.txt" give "logs/a.txt". An
        // empty path gives "/a.txt", which splitPathSegments still resolves from the root.
        return listFilenames(rootDocumentFile, relativePathname)
            .map { safFileCreator("$relativePathname/$it") }
            .toTypedArray()
    }

    fun openInputStream(rootUri: Uri, relativePathname: String): InputStream {
        val safDirectory = fromTreeUri(rootUri)
        val file = resolvePath(safDirectory, relativePathname)
        return resolveContentResolver().openInputStream(file.uri)
            ?: throw IOException("failure opening InputStream for ${file.uri}")
    }

    /**
     * Missing parent directories are created and an existing file is reused. append selects mode
     * "wa" instead of "wt".
     */
    fun openOutputStream(rootUri: Uri, relativePathname: String, append: Boolean): OutputStream {
        val safDirectory = fromTreeUri(rootUri)
        // For example, "a/b/c.txt" splits into ["a", "b"] and "c.txt".
        val (pathExceptName, name) = splitPath(relativePathname)
        val directory = createDirectories(safDirectory, pathExceptName)
        // An existing file is reused, so in "wt" mode its previous content is truncated.
        val file = createFile(directory, name)
        return resolveContentResolver().openOutputStream(file.uri, writeMode(append))
            ?: throw IOException("failure opening OutputStream for ${file.uri}")
    }


    fun fromTreeUri(rootUri: Uri): DocumentFile {
        return DocumentFile.fromTreeUri(context, rootUri) ?: throw IOException("cannot create a DocumentFile from $rootUri")
    }

    /**
     * An empty path returns the root itself. findFile lists the children on every call and matches
     * by display name, so each segment costs a full directory listing.
     */
    fun resolvePath(rootDocumentFile: DocumentFile, relativePathname: String): DocumentFile {
        try {
            var file = rootDocumentFile
            for (segment in splitPathSegments(relativePathname)) {
                file = file.findFile(segment)
                    ?: throw FileNotFoundException("cannot find $segment under root ${rootDocumentFile.uri} in path $relativePathname")
            }
            return file
        } catch (ex: UnsupportedOperationException) {
            throw IOException("failure opening relativePath $relativePathname under root ${rootDocumentFile.uri}", ex)
        }
    }

    fun listFilenames(rootDocumentFile: DocumentFile, relativePathname: String): List<String> {
        val directory = resolvePath(rootDocumentFile, relativePathname)
        if (!directory.isDirectory)
            throw IOException("cannot list filenames in non-directory file ${rootDocumentFile.uri}")
        try {
            // Children that report no name are dropped from the result.
            return directory.listFiles().mapNotNull { it.name }
        } catch (ex: UnsupportedOperationException) {
            throw IOException("failure opening relativePath $relativePathname under root ${rootDocumentFile.uri}", ex)
        }
    }

    fun createDirectories(rootDir: DocumentFile, dirs: List<String>): DocumentFile {
        var file = rootDir
        for (dir in dirs) {
            val existingDirectory =
                try {
                    file.findFile(dir)
                } catch (ex: UnsupportedOperationException) {
                    throw IOException("cannot find directory $dir in non-directory root ${file.uri}", ex)
                }
            // An existing child with that name is reused; otherwise a new directory is created,
            // and a null result from creation becomes an IOException.
            file = existingDirectory ?:
                try {
                    file.createDirectory(dir)
                } catch (ex: UnsupportedOperationException) {
                    throw IOException("cannot create directory $dir in non-directory root ${file.uri}", ex)
                }
                ?: throw IOException("failure creating directory $dir in root ${file.uri}")
        }
        return file
    }


    fun createFile(rootDir: DocumentFile, filename: String): DocumentFile {
        val existingFile =
            try {
                rootDir.findFile(filename)
            } catch (ex: UnsupportedOperationException) {
                throw IOException("cannot find file $filename in non-directory root ${rootDir.uri}", ex)
            }

        return existingFile ?:
            try {
                // The MIME type is deliberately unknown, so the provider keeps the filename as
                // given instead of adding an extension for a known type.
                rootDir.createFile("application/x-something-unknown-to-keep-our-file-extension", filename)
            } catch (ex: UnsupportedOperationException) {
                throw IOException("cannot create file $filename in non-directory root ${rootDir.uri}", ex)
            }
            ?: throw IOException("failure creating file $filename in root ${rootDir.uri}")
    }

    fun splitPath(path: String): Pair<List<String>, String> {
        val parsedPath = splitPathSegments(path)
        // "a/b/c" gives (["a", "b"], "c"), "c" gives ([], "c"), and "" gives ([], ""), which would
        // then pass an empty name to createFile.
        val parent = if (parsedPath.size > 1) parsedPath.subList(0, parsedPath.size - 1) else listOf()
        val filename = if (parsedPath.isEmpty()) "" else parsedPath.last()
        return parent to filename
    }

    /**
     * "/a//b/" gives ["a", "b"], and "" gives an empty list, because the single empty piece from
     * split is filtered out.
     */
    fun splitPathSegments(path: String): List<String> = path.split("/").filter { it.isNotEmpty() }

}
