/*
 * Lists the files and directories that match a slash-separated path pattern, and uses the
 * RollingFileProvider for every directory test and listing. splitPath turns the pattern into a
 * chain of FileMatchers. The first matcher supplies the starting entries, and each later matcher
 * filters the entries of the directories that the one before it accepted. findFiles keeps what the
 * last matcher accepts, findDirs collects the directories that the inner matchers accept, and both
 * return absolute paths.
 */
package ch.ergon.android.util.logback.provider;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Copy of logback's FileFinder that splits the path pattern into FileMatchers, so every file is
 * listed and created through the RollingFileProvider.
 */
public final class RollingFileFinder {

    /**
     * A segment counts as a regex only when it contains both markers, and the markers are stripped
     * from every segment before it becomes a matcher.
     */
    private static final String REGEX_MARKER_START = "(?:\uFFFE)?";
    private static final String REGEX_MARKER_END = "(?:\uFFFF)?";
    private static final String PATTERN_SEPARATOR = "/";

    @NonNull
    private final RollingFileProvider fileProvider;

    public RollingFileFinder(@NonNull RollingFileProvider fileProvider) {
        this.fileProvider = fileProvider;
    }

    public List<String> findFiles(@NonNull String pathPattern) {
        List<FileMatcher> matchers = splitPath(pathPattern);
        List<File> foundFiles = findFiles(matchers.get(0).findFiles(fileProvider), matchers, 1);
        return toAbsolutePaths(foundFiles);
    }

    public List<String> findDirs(@NonNull String pathPattern) {
        List<FileMatcher> matchers = splitPath(pathPattern);
        List<File> dirs = new ArrayList<>();
        findDirs(matchers.get(0).findFiles(fileProvider), matchers, 1, dirs);
        return toAbsolutePaths(dirs);
    }

    private List<String> toAbsolutePaths(List<File> files) {
        List<String> filenames = new ArrayList<>();
        for (File f : files) {
            filenames.add(f.getAbsolutePath());
        }
        return filenames;
    }

    private List<File> findFiles(List<File> files, List<FileMatcher> matchers, int index) {
        List<File> matchedFiles = new ArrayList<>();
        FileMatcher matcher = matchers.get(index);
        // At the last matcher the entries are tested as they are, so the pattern's last segment
        // may match plain files. Earlier levels only descend into directories that match.
        if (index >= matchers.size() - 1) {
            for (File file : files) {
                if (matcher.matches(file)) {
                    matchedFiles.add(file);
                }
            }
            return matchedFiles;
        }

        for (File file : files) {
            if (fileProvider.isDirectory(file) && matcher.matches(file)) {
                matchedFiles.addAll(findFiles(Arrays.asList(fileProvider.listFiles(file, null)), matchers, index + 1));
            }
        }
        return matchedFiles;
    }

    private void findDirs(List<File> files, List<FileMatcher> matchers, int index, List<File> dirs) {
        // The last matcher's directories are never added. With matchers A, B and C only the
        // directories that B accepts are collected, and with two matchers the list stays empty.
        if (index >= matchers.size() - 1) {
            return;
        }

        FileMatcher matcher = matchers.get(index);
        for (File file : files) {
            if (fileProvider.isDirectory(file) && matcher.matches(file)) {
                // Each directory is added before its subdirectories are searched, so it comes
                // ahead of them in the result.
                dirs.add(file);
                findDirs(Arrays.asList(fileProvider.listFiles(file, null)), matchers, index + 1, dirs);
            }
        }
    }

    /**
     * Consecutive literal segments are joined into one ExactNameMatcher; a segment wrapped in
     * the regex markers becomes a RegexMatcher.
     */
    List<FileMatcher> splitPath(@NonNull String pathPattern) {
        List<FileMatcher> parts = new ArrayList<>();
        List<String> literals = new ArrayList<>();
        for (String p : pathPattern.split(PATTERN_SEPARATOR)) {
            final boolean isRegex = p.contains(REGEX_MARKER_START) && p.contains(REGEX_MARKER_END);
            p = p.replace(REGEX_MARKER_START, "").replace(REGEX_MARKER_END, "");
            if (isRegex) {
                // A run of literal segments is joined with File.separator: data, logs and then a
                // regex segment give an ExactNameMatcher for data/logs followed by a RegexMatcher.
                if (!literals.isEmpty()) {
                    parts.add(new ExactNameMatcher(TextUtils.join(File.separator, literals)));
                    literals.clear();
                }
                parts.add(new RegexMatcher(p));
            } else {
                literals.add(p);
            }
        }
        // Literals after the last regex segment form the final matcher, so a pattern without regex
        // segments yields a single ExactNameMatcher.
        if (!literals.isEmpty()) {
            parts.add(new ExactNameMatcher(TextUtils.join(File.separator, literals)));
        }
        return parts;
    }

}
