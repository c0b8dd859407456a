/*
 * Matches file names against a regular expression compiled once from the part.
 */
package ch.ergon.android.util.logback.provider;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

final class RegexMatcher extends FileMatcher {

    private final Pattern pattern;

    public RegexMatcher(@NonNull String part) {
        super(part);
        pattern = Pattern.compile(part);
    }

    @Override
    public List<File> findFiles(@NonNull RollingFileProvider fileProvider) {
        // Always lists the provider file named "."; the pattern is applied only by matches.
        return listFilesIn(fileProvider, ".");
    }

    @Override
    public boolean matches(@NonNull File file) {
        // The whole name must match: the pattern app\.\d+\.log accepts "app.1.log" but not
        // "old-app.1.log".
        return pattern.matcher(file.getName()).matches();
    }

}
