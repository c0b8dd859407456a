package ch.ergon.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.util.Base64;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.google.common.io.ByteStreams;

import ch.ergon.android.util.logback.LogPathPropertyDefiner;
import ch.ergon.android.util.saf.FolderDocumentsProvider;
import ch.evvarix.nfcapp.application.EvvarixAssistantApplication;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import ch.evvarix.nfcapp.di.component.AppParts;
import ch.evvarix.nfcapp.ui.activities.RequestDebugPermissionsActivity;
import ch.evvarix.nfcapp.ui.activities.ScanConfigureTransmitTest;
import ch.evvarix.nfcapp.ui.activities.SettingsActivity;
import ch.evvarix.nfcapp.ui.activities.ShowLogActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import standin.device.NtagFieldDevice;
import standin.nfc.ShadowIsoDep;
import standin.nfc.ShadowNfcA;

/**
 * File logging as the started app sets it up: the user switches file logging on, grants the log
 * folder on the screen the app then opens, and LogSettingsController starts logback from the
 * app's logback.xml with rolling files written through SAF into that folder; the log screen reads
 * the same folder.
 */
@RunWith(ManifestAppTestRunner.class)
public class FileLoggingTest {

    static final String FILE_LOGGING = "ch.evvarix.nfcapp.enable_file_logging";
    static final String LOGCAT_LOGGING = "ch.evvarix.nfcapp.enable_logcat_debug_logging";
    static final String SHOW_LOG_ON_ERRORS = "ch.evvarix.nfcapp.enable_show_log_on_errors";

    @Rule
    public TemporaryFolder granted = new TemporaryFolder();

    private final EvvarixAssistantApplication app = (EvvarixAssistantApplication) RuntimeEnvironment.getApplication();

    @After
    public void switchOff() {
        AppParts.applicationPreferences().setDebugEnabled(false);
    }

    /** Switches file logging on while the phone is in this time zone (the log's stamps take it from then on). */
    private void enableFileLoggingInZone(String zoneId) {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(zoneId));
        try {
            enableFileLoggingInto(granted.getRoot());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Switches file logging on in the settings screen (debug mode and logcat logging on, as the
     * screen requires) and grants the folder on the permission screen the app then opens, as the
     * user does; returns the folder the logs are written to.
     */
    public static File enableFileLoggingInto(File folder) {
        Uri tree = FolderDocumentsProvider.install(folder);
        AppParts.applicationPreferences().setDebugEnabled(true);
        AppParts.applicationPreferences().setFlag(LOGCAT_LOGGING, true);
        grantFolderByTicking(FILE_LOGGING, tree);
        return new File(folder, new LogPathPropertyDefiner().getPropertyValue());
    }

    /**
     * Ticks the settings screen's checkbox and grants the folder on the permission screen the app
     * then opens, as the user does.
     */
    public static void grantFolderByTicking(String checkboxKey, Uri tree) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBoxPreference checkbox = (CheckBoxPreference) settings.settingsFragment.findPreference(checkboxKey);
        if (checkbox.getOnPreferenceChangeListener().onPreferenceChange(checkbox, true)) {
            checkbox.setChecked(true);
        }
        Intent request = shadowOf(settings).getNextStartedActivity();
        assertEquals(RequestDebugPermissionsActivity.class.getName(), request.getComponent().getClassName());
        Activity permissions = Robolectric.buildActivity(RequestDebugPermissionsActivity.class, request).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(permissions).getNextStartedActivityForResult().intent;
        shadowOf(permissions).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(permissions.isFinishing());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens started so far are done with
        }
    }

    private static String today() {
        return daysAgo(0);
    }

    private static String daysAgo(int days) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - days * 86_400_000L));
    }

    /** The page the log screen handed to its web view, as the web view reads it. */
    private static String shownPage(ShowLogActivity screen) {
        ShadowWebView.LoadData page = shadowOf((WebView) screen.findViewById(de.trox.flowcheck.R.id.log_view)).getLastLoadData();
        return "base64".equals(page.encoding) ? new String(Base64.decode(page.data, Base64.DEFAULT), StandardCharsets.UTF_8) : Uri.decode(page.data);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void anErrorLandsInTheErrorLogOfTheGrantedFolder() throws Exception {
        File logFolder = enableFileLoggingInto(granted.getRoot());

        new AppLog.TaggedLogger("Probe").errorMessage("valve %d did not answer", 7);
        new AppLog.TaggedLogger("Probe").debug("just a debug line");

        File errorLog = new File(logFolder, "Evvarix_Assistant_All_Errors_" + today() + ".log");
        String text = read(errorLog);
        assertTrue(text, text.contains("] ERROR valve 7 did not answer"));
        assertFalse(text, text.contains("just a debug line"));
        assertEquals(1, text.split("\n").length);
        assertTrue(read(new File(logFolder, "Evvarix_Assistant_Debug_" + today() + ".log")).contains("just a debug line"));
        // the profile error log is opened lazily and nothing was written to it
        File profileLog = new File(logFolder, "Evvarix_Assistant_Profile_Errors_" + today() + ".log");
        assertFalse(profileLog.exists());

        new AppLog.TaggedLogger("Probe").profileError("profile %s has no unit", "X1");
        assertTrue(read(profileLog).contains("] ERROR PE: profile X1 has no unit"));

        // switched off in the settings, nothing more is written
        AppParts.applicationPreferences().setFlag(FILE_LOGGING, false);
        new AppLog.TaggedLogger("Probe").errorMessage("after switching off");
        assertFalse(read(errorLog).contains("after switching off"));
    }

    @Test
    public void theLogScreenShowsTheErrorLogOfTheGrantedFolderAndSharesIt() throws Exception {
        // the screen highlights lines stamped "GMT+hh:mm", as they are where the app is used
        enableFileLoggingInZone("Europe/Zurich");
        // the logs of earlier days stay in the folder, listed before and after today's
        File logFolder = new File(granted.getRoot(), new LogPathPropertyDefiner().getPropertyValue());
        logFolder.mkdirs();
        Files.write(new File(logFolder, "Evvarix_Assistant_All_Errors_" + daysAgo(2) + ".log").toPath(), "two days ago".getBytes());
        new AppLog.TaggedLogger("Probe").errorMessage("valve %d did not answer", 7);
        new AppLog.TaggedLogger("Probe").errorMessage("valve %s did not answer", "<8> at 100% #2");
        Files.write(new File(logFolder, "Evvarix_Assistant_All_Errors_" + daysAgo(1) + ".log").toPath(), "yesterday".getBytes());

        ShowLogActivity.Companion.launch(app, LogCategory.ERROR);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ShowLogActivity screen = Robolectric.buildActivity(ShowLogActivity.class, intent).setup().get();

        assertFalse(screen.isFinishing());
        String html = shownPage(screen);
        assertTrue(html, html.contains("<font color=\"red\"> ERROR</font></b> valve 7 did not answer"));
        assertTrue(html, html.contains("valve &lt;8&gt; at 100% #2 did not answer"));

        // shared through the app's FileProvider
        shadowOf(screen).clickMenuItem(de.trox.flowcheck.R.id.action_share_log);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("de.trox.flowcheck.provided_files", shared.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(shared)) {
            assertTrue(new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8).contains("valve 7 did not answer"));
        }
    }

    @Test
    @Config(shadows = {ShadowNfcA.class, ShadowIsoDep.class})
    public void aFailedScanOpensTheErrorLogWithItsWarningHighlightedInUtc() throws Exception {
        enableFileLoggingInZone("UTC");
        AppParts.applicationPreferences().setFlag(SHOW_LOG_ON_ERRORS, true);
        NtagFieldDevice device = new NtagFieldDevice(new byte[]{0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66});
        device.setPowered(false);
        device.corruptCrc();

        ScanConfigureTransmitTest.scanUntilDone(device);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowLogActivity.class.getName(), opened.getComponent().getClassName());
        ShowLogActivity screen = Robolectric.buildActivity(ShowLogActivity.class, opened).setup().get();
        assertFalse(screen.isFinishing());
        String html = shownPage(screen);
        assertTrue(html, html.contains("<font color=\"orange\"> WARN</font></b>  Scanning failed"));
    }

    @Test
    public void profileErrorsOpenTheLogScreenOnlyWhenTheSettingIsOn() {
        enableFileLoggingInto(granted.getRoot());

        new AppLog.TaggedLogger("Probe").profileError("profile %s has no unit", "X1");
        assertNull(shadowOf(app).getNextStartedActivity());

        AppParts.applicationPreferences().setFlag(SHOW_LOG_ON_ERRORS, true);
        new AppLog.TaggedLogger("Probe").profileError("profile %s has no unit", "X2");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(ShowLogActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(LogCategory.PROFILE_ERROR.name(), opened.getStringExtra("logFileType"));

        new AppLog.TaggedLogger("Probe").warnAndEnableProfiling("unit %s unknown", "Y");
        assertEquals(LogCategory.ERROR.name(), shadowOf(app).getNextStartedActivity().getStringExtra("logFileType"));
    }
}
