package ch.evvarix.nfcapp.ui.activities;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Supplier;

import org.robolectric.Robolectric;

import ch.ergon.android.util.FileLoggingTest;
import ch.ergon.android.util.saf.FolderDocumentsProvider;
import de.trox.flowcheck.R;
import standin.device.MidFieldDevice;

/**
 * The stand-in MID device as a user meets it: its profile pair (stubs/standin/profiles) is copied
 * into a folder, the user switches debug mode on in the settings (five taps on the version), ticks
 * "External profiles" and grants that folder on the permission screen the app then opens; the
 * device's tag is scanned and its configuration screen opens with the profile the app loaded from
 * the folder. Also the waits of the report screens. Needs
 * {@code @Config(shadows = {ShadowNfcA.class, ShadowIsoDep.class})}.
 */
public final class ScannedMidDevice {

    private ScannedMidDevice() {
    }

    /** Puts the profile pair into the folder and makes it the app's granted profile folder. */
    public static void grantProfileFolder(File folder) throws Exception {
        for (File profile : new File("stubs/standin/profiles").listFiles()) {
            Files.copy(profile.toPath(), new File(folder, profile.getName()).toPath());
        }
        Uri tree = FolderDocumentsProvider.install(folder);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference version = settings.settingsFragment.findPreference("ch.evvarix.nfcapp.application_version");
        for (int tap = 0; tap < 5; tap++) {
            version.getOnPreferenceClickListener().onPreferenceClick(version);
        }
        FileLoggingTest.grantFolderByTicking("ch.evvarix.nfcapp.enable_external_profiles", tree);
    }

    /** Scans the device and opens the configuration screen the scan screen starts. */
    public static ConfigurationActivity scan(MidFieldDevice device) throws InterruptedException {
        return Robolectric.buildActivity(ConfigurationActivity.class, ScanConfigureTransmitTest.scan(device)).setup().get();
    }

    /** Taps the shown button with this title and returns the screen it starts. */
    public static Intent press(Activity screen, String title) throws InterruptedException {
        View button = await(() -> {
            View view = ScanConfigureTransmitTest.viewWithText(screen.getWindow().getDecorView(), title);
            return view != null && view.isShown() ? view : null;
        });
        button.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(title + " started no screen", next);
        return next;
    }

    /** Whether the screen shows the text. */
    public static boolean shows(Activity screen, String text) {
        return ScanConfigureTransmitTest.texts(screen.getWindow().getDecorView()).contains(text);
    }

    /** Types the value into the parameter's field on the screen, as the user does. */
    public static void enter(Activity screen, String parameterTitle, String value) {
        EditText field = ScanConfigureTransmitTest.parameterBox(screen, parameterTitle).findViewById(R.id.editorView);
        field.requestFocus();
        field.setText(value);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the screens load on a background dispatcher). */
    public static <T> T await(Supplier<T> condition) throws InterruptedException {
        // up to a minute, however slow the machine
        for (long deadline = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < deadline; ) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }

    /** The next viewer the app opened, once it has opened one. */
    public static Intent nextViewer(Activity activity) throws InterruptedException {
        return await(() -> {
            Intent intent;
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                    return intent;
                }
            }
            return null;
        });
    }

    /** The text of the PDF the app handed to a viewer. */
    public static String pdfText(Activity activity, Uri uri) throws Exception {
        // left open: closing the provider's stream needs java.io opened to reflection
        return new String(activity.getContentResolver().openInputStream(uri).readAllBytes(), StandardCharsets.ISO_8859_1);
    }
}
