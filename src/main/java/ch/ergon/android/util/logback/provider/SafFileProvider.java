/*
 * Logback file provider backed by a Storage Access Framework tree root. newFile builds SafFile
 * handles under that root. Every other method accepts only such handles and throws
 * IllegalArgumentException for any other File. Listing does not support filters: a non-null filter
 * is rejected, so callers such as FileMatcher pass null and filter the results themselves.
 */
package ch.ergon.android.util.logback.provider;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ch.ergon.android.util.saf.SafFile;
import ch.ergon.android.util.saf.SafTools;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

public final class SafFileProvider implements RollingFileProvider {

    @NonNull
    private final Uri rootUri;

    @NonNull
    private final SafTools safTools;

    public SafFileProvider(@NonNull Uri rootUri, @NonNull SafTools safTools) {
        this.rootUri = rootUri;
        this.safTools = safTools;
    }

    /**
     * The message names the parameter and the actual class, for example "dir must be an instance
     * of SafFile, is java.io.File".
     */
    private void checkSafFile(@NonNull File file, String parameterName) {
        if (!(file instanceof SafFile)) {
            throw new IllegalArgumentException(parameterName + " must be an instance of SafFile, is " + file.getClass().getName());
        }
    }

    @NonNull
    @Override
    public File newFile(@NonNull String name) {
        return new SafFile(rootUri, name, safTools);
    }

    @Override
    public boolean deleteFile(@NonNull File file) {
        checkSafFile(file, "file");
        return file.delete();
    }

    @Override
    public boolean exists(@NonNull File file) {
        checkSafFile(file, "file");
        return ((SafFile) file).exists();
    }

    @Override
    public boolean isDirectory(@NonNull File file) {
        checkSafFile(file, "file");
        return ((SafFile) file).isDirectory();
    }

    @Override
    public long length(@NonNull File file) {
        checkSafFile(file, "file");
        return file.length();
    }

    @Nullable
    @Override
    public String[] list(@NonNull File dir, FilenameFilter filter) {
        checkSafFile(dir, "dir");
        if (!(filter == null)) {
            throw new IllegalArgumentException("no filter may be specified");
        }
        return ((SafFile) dir).list();
    }

    @Nullable
    @Override
    public File[] listFiles(@NonNull File dir, FilenameFilter filter) {
        checkSafFile(dir, "dir");
        if (!(filter == null)) {
            throw new IllegalArgumentException("no filter may be specified");
        }
        // The cast selects the FileFilter overload of listFiles, since a bare null would be
        // ambiguous between it and the FilenameFilter overload.
        return ((SafFile) dir).listFiles((FileFilter) null);
    }

}
