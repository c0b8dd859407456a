package ch.ergon.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import ch.ergon.android.util.saf.FolderDocumentsProvider;
import ch.ergon.android.util.saf.SafFile;
import ch.ergon.android.util.saf.SafTools;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import org.robolectric.annotation.Config;

/** File logging as the app sets it up: logback.xml from the assets, rolling files written through SAF. */
@RunWith(ManifestAppTestRunner.class)
@Config(application = android.app.Application.class)
public class FileLoggingTest {

    @Rule
    public TemporaryFolder granted = new TemporaryFolder();

    private final Context context = ApplicationProvider.getApplicationContext();
    private final LoggingController controller = new LoggingController(context);

    @After
    public void switchOff() {
        controller.setFileLoggingEnabled(false);
        SafFile.setLogRootUri(null);
    }

    @Test
    public void anErrorLandsInTheErrorLogOfTheGrantedFolder() throws Exception {
        Uri tree = FolderDocumentsProvider.install(granted.getRoot());
        SafFile.setLogRootUri(tree);
        controller.setFileLoggingEnabled(true);

        new AppLog.TaggedLogger("Probe").errorMessage("valve %d did not answer", 7);
        new AppLog.TaggedLogger("Probe").debug2("just a debug line");

        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String logPath = new ch.ergon.android.util.logback.LogPathPropertyDefiner().getPropertyValue();
        String errorLog = "Evvarix_Assistant_All_Errors_" + today + ".log";
        File logFolder = new File(granted.getRoot(), logPath);
        assertTrue(new File(logFolder, errorLog).exists());
        // the profile error log is opened lazily and nothing was written to it
        assertFalse(new File(logFolder, "Evvarix_Assistant_Profile_Errors_" + today + ".log").exists());

        // listed through SAF, as the log screen finds it
        SafTools safTools = new SafTools(context);
        assertTrue(Arrays.asList(safTools.listFilenamesArray(safTools.fromTreeUri(tree), logPath)).contains(errorLog));
        String text = new String(Files.readAllBytes(new File(logFolder, errorLog).toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("] ERROR valve 7 did not answer"));
        assertFalse(text, text.contains("just a debug line"));
        assertEquals(1, text.split("\n").length);

        new AppLog.TaggedLogger("Probe").profileError("profile %s has no unit", "X1");
        String profileLog = new String(Files.readAllBytes(new File(logFolder, "Evvarix_Assistant_Profile_Errors_" + today + ".log").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(profileLog, profileLog.contains("] ERROR PE: profile X1 has no unit"));
    }
}
