/*
 * Tests TimeBasedSafArchiveRemover, which removes rolled log archives through a
 * RollingFileProvider. The unit tests build a remover over a temporary folder of daily App_Debug
 * files plus a notes.txt that does not match the pattern, run clean at noon of a chosen day and
 * compare the sorted names that are left. One test goes through the app instead: it turns on file
 * logging, writes old debug logs, moves the debug appender's rolling clock ahead a day and waits
 * for the oldest file to be removed.
 */
package ch.qos.logback.core.rolling.helper;

import static org.junit.Assert.assertEquals;

import ch.ergon.android.util.AppLog;
import ch.ergon.android.util.FileLoggingTest;
import ch.ergon.android.util.logback.provider.RollingFileProvider;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.core.ContextBase;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.slf4j.LoggerFactory;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;

/** The log rolling rule: archives older than maxHistory periods are removed through the provider, in the app's granted log folder too. */
@RunWith(ManifestAppTestRunner.class)
public class TimeBasedSafArchiveRemoverTest {

    /**
     * A new folder for each test, so the fixed names created by createLogs never collide.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Plain file system files, created through newFile as the SAF provider does. */
    private static final class PlainFileProvider implements RollingFileProvider {
        /**
         * Passes the name on unchanged; the pattern holds an absolute path, so the file lands in
         * the temporary folder.
         */
        @Override
        public File newFile(String name) {
            return new File(name);
        }

        @Override
        public File[] listFiles(File dir, FilenameFilter filter) {
            return dir.listFiles(filter);
        }

        @Override
        public String[] list(File dir, FilenameFilter filter) {
            return dir.list(filter);
        }

        @Override
        public boolean deleteFile(File file) {
            // Reports failure by returning false instead of throwing.
            return file.delete();
        }

        @Override
        public long length(File file) {
            return file.length();
        }

        @Override
        public boolean exists(File file) {
            return file.exists();
        }

        @Override
        public boolean isDirectory(File file) {
            return file.isDirectory();
        }
    }

    private TimeBasedSafArchiveRemover remover(File logDir, int maxHistory, long totalSizeCap) {
        ContextBase context = new ContextBase();
        // The date token in this pattern and the RollingCalendar below use the same daily format,
        // so one archive stands for one day.
        FileNamePattern pattern = new FileNamePattern(logDir.getAbsolutePath() + "/App_Debug_%d{yyyy-MM-dd}.log", context);
        TimeBasedSafArchiveRemover remover = new TimeBasedSafArchiveRemover(pattern, new RollingCalendar("yyyy-MM-dd"), new PlainFileProvider());
        // Gives the remover a context to report its status to before it is used.
        remover.setContext(context);
        remover.setMaxHistory(maxHistory);
        // Most tests pass 0 here, so only maxHistory decides what is removed.
        remover.setTotalSizeCap(totalSizeCap);
        return remover;
    }

    /**
     * Noon in the default time zone, so the instant falls well inside that day for the remover's
     * calendar, whatever the offset.
     */
    private static Date day(int dayOfMonth) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getDefault());
        return format.parse(String.format(Locale.US, "2024-01-%02d 12:00", dayOfMonth));
    }

    /**
     * Writes one archive for each day from 1 to days, each of size zero bytes; newFolder fails if
     * the folder exists, so call this once per test.
     */
    private File createLogs(int days, int size) throws IOException {
        File logDir = folder.newFolder("logs", "app");
        for (int d = 1; d <= days; d++) {
            Files.write(new File(logDir, String.format(Locale.US, "App_Debug_2024-01-%02d.log", d)).toPath(), new byte[size]);
        }
        // Matches no archive name, so it must survive every clean.
        Files.write(new File(logDir, "notes.txt").toPath(), new byte[] {1});
        return logDir;
    }

    private static String[] sortedNames(File dir) {
        return sortedNames(dir, "");
    }

    private static String[] sortedNames(File dir, String prefix) {
        String[] names = dir.list((d, name) -> name.startsWith(prefix));
        // File.list gives no fixed order, so names are sorted before comparing.
        Arrays.sort(names);
        return names;
    }

    @Test
    public void removesArchivesOlderThanMaxHistory() throws Exception {
        File logDir = createLogs(10, 1);
        // Ten archives, maxHistory 3, cleaned on day 10: days 7 to 10 stay (the current day plus
        // three earlier) and days 1 to 6 go.
        remover(logDir, 3, 0).clean(day(10));
        assertEquals(Arrays.asList("App_Debug_2024-01-07.log", "App_Debug_2024-01-08.log", "App_Debug_2024-01-09.log",
                "App_Debug_2024-01-10.log", "notes.txt"), Arrays.asList(sortedNames(logDir)));
    }

    @Test
    public void aCopyWhoseNameOnlyContainsAnArchiveNameIsKept() throws Exception {
        File logDir = createLogs(10, 1);
        // Contains the name of a removed archive but ends in .txt; it is kept, so only whole names
        // count as archives.
        Files.write(new File(logDir, "App_Debug_2024-01-02.log.txt").toPath(), new byte[] {1});
        remover(logDir, 3, 0).clean(day(10));
        assertEquals(Arrays.asList("App_Debug_2024-01-02.log.txt", "App_Debug_2024-01-07.log", "App_Debug_2024-01-08.log",
                "App_Debug_2024-01-09.log", "App_Debug_2024-01-10.log", "notes.txt"), Arrays.asList(sortedNames(logDir)));
    }

    @Test
    public void theAppsDebugLogRollsAndRemovesOldArchivesInTheGrantedFolder() throws Exception {
        File logFolder = FileLoggingTest.enableFileLoggingInto(folder.getRoot());
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        long now = System.currentTimeMillis();
        long day = 24L * 60 * 60 * 1000;
        // Old debug logs dated 20, 10 and 3 days back; with maxHistory 7 only the 3-day-old one
        // should survive.
        for (int daysAgo : new int[] {20, 10, 3}) {
            Files.write(new File(logFolder, "Evvarix_Assistant_Debug_" + dayFormat.format(new Date(now - daysAgo * day)) + ".log").toPath(), new byte[] {1});
        }
        new AppLog.TaggedLogger("Probe").debug("today");

        // the next line is logged a day later: the debug log rolls and its policy (maxHistory 7) cleans up
        Logger root = ((LoggerContext) LoggerFactory.getILoggerFactory()).getLogger(Logger.ROOT_LOGGER_NAME);
        RollingFileAppender<?> debugLog = (RollingFileAppender<?>) root.getAppender("DEBUG");
        ((TimeBasedRollingPolicy<?>) debugLog.getRollingPolicy()).getTimeBasedFileNamingAndTriggeringPolicy().setCurrentTime(now + day);
        new AppLog.TaggedLogger("Probe").debug("tomorrow");

        File oldest = new File(logFolder, "Evvarix_Assistant_Debug_" + dayFormat.format(new Date(now - 20 * day)) + ".log");
        // Removal may finish after the log call returns, so this waits up to 100 × 20 ms = 2 s for
        // the oldest file to go.
        for (int i = 0; i < 100 && oldest.exists(); i++) {
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("Evvarix_Assistant_Debug_" + dayFormat.format(new Date(now - 3 * day)) + ".log",
                "Evvarix_Assistant_Debug_" + dayFormat.format(new Date(now)) + ".log",
                "Evvarix_Assistant_Debug_" + dayFormat.format(new Date(now + day)) + ".log"),
                Arrays.asList(sortedNames(logFolder, "Evvarix_Assistant_Debug_")));
    }

    @Test
    public void totalSizeCapRemovesTheOldestOfTheRest() throws Exception {
        File logDir = createLogs(5, 100);
        // Five files of 100 bytes, cap 250, maxHistory too high to remove any: counting back from
        // day 5, days 5 and 4 make 200, day 3 would make 300, so days 1 to 3 go.
        remover(logDir, 30, 250).clean(day(5));
        assertEquals(Arrays.asList("App_Debug_2024-01-04.log", "App_Debug_2024-01-05.log", "notes.txt"),
                Arrays.asList(sortedNames(logDir)));
    }
}
