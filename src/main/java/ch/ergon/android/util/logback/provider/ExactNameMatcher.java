/*
 * Matches files whose name equals the part exactly. findFiles lists the entries inside the
 * provider file created for that same name, while matches compares only the last name component.
 */
package ch.ergon.android.util.logback.provider;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.List;
import java.util.Objects;

final class ExactNameMatcher extends FileMatcher {

    public ExactNameMatcher(@NonNull String part) {
        super(part);
    }

    @Override
    public List<File> findFiles(@NonNull RollingFileProvider fileProvider) {
        return listFilesIn(fileProvider, getPart());
    }

    @Override
    public boolean matches(@NonNull File file) {
        return Objects.equals(file.getName(), getPart());
    }

}
