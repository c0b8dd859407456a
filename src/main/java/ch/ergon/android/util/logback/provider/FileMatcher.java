/*
 * Base for rules that select log files through a RollingFileProvider, each built from one part
 * string.
 */
package ch.ergon.android.util.logback.provider;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

abstract class FileMatcher {

    private String part;

    public FileMatcher(@NonNull String part) {
        this.part = part;
    }

    public final String getPart() {
        return part;
    }

    public abstract List<File> findFiles(@NonNull RollingFileProvider fileProvider);

    /**
     * The name becomes a provider file, is made absolute and is listed without a filter; a null
     * listing yields an empty list, never null.
     */
    public final List<File> listFilesIn(@NonNull RollingFileProvider fileProvider, @NonNull String part) {
        File[] files = fileProvider.listFiles(fileProvider.newFile(part).getAbsoluteFile(), null);
        return files != null ? ArraysKt.toList(files) : CollectionsKt.emptyList();
    }

    public abstract boolean matches(@NonNull File file);

}
