package ch.evvarix.nfcapp.ui.activities.mid.report;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.ui.DisplayParameter;
import ch.evvarix.nfcapp.model.ui.JavaScriptFunction;
import ch.evvarix.nfcapp.model.ui.Language;
import ch.evvarix.nfcapp.model.ui.MidActivationConfiguration;
import ch.evvarix.nfcapp.model.ui.MidReportConfiguration;
import ch.evvarix.nfcapp.model.ui.MidReportContentDefinition;
import ch.evvarix.nfcapp.model.ui.MidReportTemplate;
import ch.evvarix.nfcapp.model.ui.Section;
import ch.evvarix.nfcapp.model.ui.TranslatedString;
import ch.evvarix.nfcapp.model.ui.UiProfile;
import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.di.component.AppParts;
import ch.evvarix.nfcapp.ui.activities.mid.ErrorState;
import ch.evvarix.nfcapp.ui.activities.mid.report.state.MidReportPermissionStep;
import ch.evvarix.nfcapp.ui.activities.mid.report.state.MidReportState;
import ch.evvarix.nfcapp.ui.activities.reports.ReportDevice;
import ch.evvarix.standin.cloud.CloudStandInServer;

/**
 * A metering commissioner makes a MID report through the report screen: template, information,
 * a picture and sending; the server stores it and the screen opens its PDF.
 */
@RunWith(ManifestAppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MidReportActivityTest {

    private static CloudStandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReportDevice.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static UiProfile.Builder uiProfile(DeviceProfile profile) {
        DisplayParameter name = new DisplayParameter.Builder(profile).setName("DeviceName")
                .setDisplayType(DisplayParameter.DisplayType.STRING).build();
        Section information = new Section.Builder().setTitle(TranslatedString.getEnglishOnlyTranslatedString("Installation"))
                .addParameter(name).build();
        MidReportContentDefinition content = new MidReportContentDefinition("content", Collections.singletonList(information),
                Collections.emptyList(), Collections.singletonMap("installationName", name));
        MidReportTemplate template = new MidReportTemplate(TranslatedString.getEnglishOnlyTranslatedString("Heat meter"),
                "MID_TEMPLATE_1", Language.EN, "content");
        MidActivationConfiguration activation = new MidActivationConfiguration(0L, name, "", name, "", name, "", name,
                Collections.emptySet(), new JavaScriptFunction(""), Collections.emptyList(), Collections.emptyList());
        return new UiProfile.Builder(profile).addParameter(name).addMidActivationConfiguration(activation)
                .addMidReportConfiguration(new MidReportConfiguration(Collections.singletonList(content),
                        Collections.singletonList(template), TranslatedString.getEnglishOnlyTranslatedString("Templates")));
    }

    /** Signs the user in and opens the report screen of the device as the MID report button does. */
    private static MidReportActivity openReportScreen(String user) {
        server.reports.clear();
        if (user != null) {
            AppParts.cloudConnectorFactory().getConnector().login(user, "secret");
        }
        ReportDevice.networkAvailable();
        DeviceProfile profile = ReportDevice.profile();
        Configuration configuration = ReportDevice.configuration(uiProfile(profile), profile);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MidReportLauncher.startForResult(host, configuration);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(MidReportActivity.class, intent).setup().get();
    }

    @Test
    public void userWithoutTheMidRoleGetsTheNoRoleError() throws Exception {
        MidReportActivity activity = openReportScreen("bob@example.com");

        ReportDevice.await(() -> activity.getCurrentStatus() == ErrorState.ERROR_HAS_NO_ROLE);
        assertTrue(server.reports.isEmpty());
    }

    @Test
    public void aUserNotSignedInSignsInFirstAndTheReportContinues() throws Exception {
        MidReportActivity activity = openReportScreen(null);
        ShadowActivity screen = shadowOf(activity);

        // the started screens are listed app-wide, the report screen itself among them
        ShadowActivity.IntentForResult login = ReportDevice.await(() -> {
            ShadowActivity.IntentForResult next = screen.getNextStartedActivityForResult();
            while (next != null && !CloudLoginActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                next = screen.getNextStartedActivityForResult();
            }
            return next;
        });
        AppParts.cloudConnectorFactory().getConnector().login("alice@example.com", "secret");
        screen.receiveResult(login.intent, Activity.RESULT_OK, null);

        ReportDevice.await(() -> activity.getCurrentStatus() == MidReportState.OVERWRITE_REPORT_WARNING
                || activity.getCurrentStatus() == MidReportState.OVERWRITE_REPORT_WARNING_FORWARD_BUTTON_DISABLED);
    }

    @Test
    public void midReportIsMadeThroughTheScreensAndOpened() throws Exception {
        MidReportActivity activity = openReportScreen("alice@example.com");

        // role checked: the overwrite warning, then "Continue"
        ReportDevice.await(() -> activity.getCurrentStatus() == MidReportState.OVERWRITE_REPORT_WARNING
                || activity.getCurrentStatus() == MidReportState.OVERWRITE_REPORT_WARNING_FORWARD_BUTTON_DISABLED);
        activity.getStateHandler().transitionTo(MidReportState.SELECT_TEMPLATE);
        // the template's button
        activity.getMidModel().setSelectedTemplate(activity.getMidModel().getMidReportConfiguration().getTemplates().get(0));
        activity.applyState(MidReportState.REPORT_INFORMATION);
        // "Continue", a picture from the picker, "Continue", "Continue"
        activity.getStateHandler().transitionTo(MidReportState.SELECT_PICTURE);
        File picture = new File(activity.getCacheDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        activity.midController.setPictureUris(Collections.singletonList(Uri.fromFile(picture)));
        activity.applyState(MidReportState.ADDITIONAL_INFORMATION);
        activity.getStateHandler().transitionTo(MidReportPermissionStep.FINAL_MID_PERMISSION_UNKNOWN);

        Intent view = ReportDevice.nextViewer(activity);
        assertTrue(view.getData().toString().startsWith("content://" + activity.getPackageName() + ".provided_files/"));
        // left open: closing the provider's stream needs java.io opened to reflection
        String pdf = new String(activity.getContentResolver().openInputStream(view.getData()).readAllBytes(), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.contains("MID report"));
        assertTrue(pdf.contains("Template: MID_TEMPLATE_1"));
        assertTrue(pdf.contains("installationName: Room 12"));
        assertTrue(pdf.contains("Picture 1"));
        assertFalse(pdf.contains("not readable"));
    }
}
