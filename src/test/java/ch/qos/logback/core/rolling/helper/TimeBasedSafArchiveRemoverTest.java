package ch.qos.logback.core.rolling.helper;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import ch.ergon.android.util.logback.provider.RollingFileProvider;
import ch.ergon.android.util.logback.provider.SafFileProvider;
import ch.ergon.android.util.saf.FolderDocumentsProvider;
import ch.ergon.android.util.saf.SafTools;
import ch.qos.logback.core.ContextBase;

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
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import org.robolectric.annotation.Config;

/** The log rolling rule: archives older than maxHistory periods are removed through the provider. */
@RunWith(ManifestAppTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeBasedSafArchiveRemoverTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Plain file system files, created through newFile as the SAF provider does. */
    private static final class PlainFileProvider implements RollingFileProvider {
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
        FileNamePattern pattern = new FileNamePattern(logDir.getAbsolutePath() + "/App_Debug_%d{yyyy-MM-dd}.log", context);
        TimeBasedSafArchiveRemover remover = new TimeBasedSafArchiveRemover(pattern, new RollingCalendar("yyyy-MM-dd"), new PlainFileProvider());
        remover.setContext(context);
        remover.setMaxHistory(maxHistory);
        remover.setTotalSizeCap(totalSizeCap);
        return remover;
    }

    private static Date day(int dayOfMonth) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getDefault());
        return format.parse(String.format(Locale.US, "2024-01-%02d 12:00", dayOfMonth));
    }

    private File createLogs(int days, int size) throws IOException {
        File logDir = folder.newFolder("logs", "app");
        for (int d = 1; d <= days; d++) {
            Files.write(new File(logDir, String.format(Locale.US, "App_Debug_2024-01-%02d.log", d)).toPath(), new byte[size]);
        }
        Files.write(new File(logDir, "notes.txt").toPath(), new byte[] {1});
        return logDir;
    }

    private static String[] sortedNames(File dir) {
        String[] names = dir.list();
        Arrays.sort(names);
        return names;
    }

    @Test
    public void removesArchivesOlderThanMaxHistory() throws Exception {
        File logDir = createLogs(10, 1);
        remover(logDir, 3, 0).clean(day(10));
        assertEquals(Arrays.asList("App_Debug_2024-01-07.log", "App_Debug_2024-01-08.log", "App_Debug_2024-01-09.log",
                "App_Debug_2024-01-10.log", "notes.txt"), Arrays.asList(sortedNames(logDir)));
    }

    @Test
    public void removesOldArchivesInTheGrantedSafFolder() throws Exception {
        File logDir = createLogs(4, 1);
        Uri tree = FolderDocumentsProvider.install(folder.getRoot());
        ContextBase context = new ContextBase();
        FileNamePattern pattern = new FileNamePattern("/logs/app/App_Debug_%d{yyyy-MM-dd}.log", context);
        SafFileProvider provider = new SafFileProvider(tree, new SafTools(ApplicationProvider.getApplicationContext()));
        TimeBasedSafArchiveRemover remover = new TimeBasedSafArchiveRemover(pattern, new RollingCalendar("yyyy-MM-dd"), provider);
        remover.setContext(context);
        remover.setMaxHistory(1);
        remover.clean(day(4));
        assertEquals(Arrays.asList("App_Debug_2024-01-03.log", "App_Debug_2024-01-04.log", "notes.txt"),
                Arrays.asList(sortedNames(logDir)));
    }

    @Test
    public void totalSizeCapRemovesTheOldestOfTheRest() throws Exception {
        File logDir = createLogs(5, 100);
        remover(logDir, 30, 250).clean(day(5));
        assertEquals(Arrays.asList("App_Debug_2024-01-04.log", "App_Debug_2024-01-05.log", "notes.txt"),
                Arrays.asList(sortedNames(logDir)));
    }
}
