package ch.evvarix.nfcapp.ui.activities.mid.report;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import ch.evvarix.nfcapp.cloud.CloudAppTestServer;
import ch.evvarix.nfcapp.di.component.AppParts;
import ch.evvarix.nfcapp.ui.activities.ConfigurationActivity;
import ch.evvarix.nfcapp.ui.activities.ScannedMidDevice;
import ch.evvarix.nfcapp.ui.activities.reports.ShowReportsActivity;
import ch.evvarix.nfcapp.ui.activities.mid.ErrorState;
import ch.evvarix.nfcapp.ui.activities.mid.activation.MidActivationActivity;
import ch.evvarix.nfcapp.ui.activities.mid.activation.MidActivationActivityTest;
import ch.evvarix.nfcapp.ui.activities.mid.activation.flow.MidActivationStep;
import ch.evvarix.nfcapp.ui.activities.mid.report.state.MidReportPermissionStep;
import ch.evvarix.nfcapp.ui.activities.mid.report.state.MidReportState;
import ch.evvarix.standin.cloud.CloudStandInServer;
import de.trox.flowcheck.R;
import standin.device.MidFieldDevice;
import standin.nfc.ShadowIsoDep;
import standin.nfc.ShadowNfcA;

/**
 * A metering commissioner makes a MID report of the stand-in MID device (scanned, its profile
 * loaded from the granted profile folder) through the report screen its configuration screen's
 * button opens: template, information, a picture and sending; the server makes the report from
 * the posted data and the screen opens its PDF.
 */
@RunWith(ManifestAppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowNfcA.class, ShadowIsoDep.class})
public class MidReportActivityTest {

    private static CloudStandInServer server;

    /** Started before the app, which takes the cloud's address from the setting when it starts. */
    @BeforeClass
    public static void startServer() {
        server = CloudAppTestServer.get();
    }

    private final MidFieldDevice device = new MidFieldDevice(new byte[]{0x04, 0x71, 0x72, 0x73, 0x74, 0x75, 0x76});
    private ConfigurationActivity configuration;
    private ActivityController<MidReportActivity> reportScreen;

    @Rule
    public TemporaryFolder granted = new TemporaryFolder();

    /**
     * The user (signed in, or signed out after the screen showed) scans the device and taps "Make
     * MID report" on its configuration screen.
     */
    private MidReportActivity openReportScreen(String user) throws Exception {
        server.reports.clear();
        ScannedMidDevice.grantProfileFolder(granted.getRoot());
        AppParts.cloudConnectorFactory().getConnector().login(user == null ? "alice@example.com" : user, "secret");
        CloudAppTestServer.goOnline();
        configuration = ScannedMidDevice.scan(device);
        if (user == null) {
            AppParts.cloudConnectorFactory().logout();
        }
        reportScreen = Robolectric.buildActivity(MidReportActivity.class, ScannedMidDevice.press(configuration, "Make MID report")).setup();
        return reportScreen.get();
    }

    @Test
    public void userWithoutTheMidRoleGetsTheNoRoleError() throws Exception {
        MidReportActivity activity = openReportScreen("bob@example.com");

        ScannedMidDevice.await(() -> activity.getCurrentStatus() == ErrorState.ERROR_HAS_NO_ROLE);
        assertTrue(server.reports.isEmpty());
    }

    @Test
    public void aUserNotSignedInSignsInFirstAndTheReportContinues() throws Exception {
        MidReportActivity activity = openReportScreen(null);
        ShadowActivity screen = shadowOf(activity);

        // the started screens are listed app-wide, the report screen itself among them
        ShadowActivity.IntentForResult login = ScannedMidDevice.await(() -> {
            ShadowActivity.IntentForResult next = screen.getNextStartedActivityForResult();
            while (next != null && !CloudLoginActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                next = screen.getNextStartedActivityForResult();
            }
            return next;
        });
        AppParts.cloudConnectorFactory().getConnector().login("alice@example.com", "secret");
        screen.receiveResult(login.intent, Activity.RESULT_OK, null);

        ScannedMidDevice.await(() -> activity.getCurrentStatus() == MidReportState.OVERWRITE_REPORT_WARNING
                || activity.getCurrentStatus() == MidReportState.OVERWRITE_REPORT_WARNING_FORWARD_BUTTON_DISABLED);
    }

    /**
     * The report the server made from the screens' data is then listed and opened by "Show MID
     * report"; after an activation with another meter address and its report, it opens the new one.
     */
    @Test
    public void midReportIsMadeThroughTheScreensAndOpened() throws Exception {
        String pdf = makeReport(openReportScreen("alice@example.com"));
        // the viewer closed, the report screen closes
        reportScreen.pause().stop().destroy();
        assertTrue(pdf.contains("MID report"));
        assertTrue(pdf.contains("Template: MID_TEMPLATE_1"));
        assertTrue(pdf.contains("Sensor serial number: SN-MID-7"));
        assertTrue(pdf.contains("installationName: Room 12"));
        assertTrue(pdf.contains("meterAddress: 0"));
        assertTrue(pdf.contains("Picture 1"));
        assertFalse(pdf.contains("not readable"));
        assertTrue(showMidReport().contains("Template: MID_TEMPLATE_1"));

        // the meter is activated with address 45; the activation's "MID report" button makes its new report
        ActivityController<MidActivationActivity> activation = Robolectric.buildActivity(MidActivationActivity.class,
                ScannedMidDevice.press(ScannedMidDevice.scan(device), "MID activation")).setup();
        MidActivationActivityTest.await(activation.get(), MidActivationStep.MID_ACTIVATION_CONFIGURATION);
        ScannedMidDevice.enter(activation.get(), "Meter address", "45");
        activation.get().findViewById(R.id.button_forward).performClick();
        MidActivationActivityTest.await(activation.get(), MidActivationStep.MID_ACTIVATION_REVIEW);
        activation.get().findViewById(R.id.button_forward).performClick();
        MidActivationActivityTest.await(activation.get(), MidActivationStep.MID_ACTIVATION_RUNNING);
        assertTrue(device.confirmMidActivation());
        MidActivationActivityTest.await(activation.get(), MidActivationStep.MID_ACTIVATION_RESULT_OK);
        activation.get().findViewById(R.id.button_backward).performClick();
        reportScreen = Robolectric.buildActivity(MidReportActivity.class, shadowOf(activation.get()).getNextStartedActivity()).setup();
        activation.pause().stop().destroy();
        assertTrue(makeReport(reportScreen.get()).contains("meterAddress: 45"));
        reportScreen.pause().stop().destroy();

        // a new scan: "Show MID report" opens the new report
        configuration = ScannedMidDevice.scan(device);
        assertTrue(showMidReport().contains("meterAddress: 45"));
    }

    /** Goes through the screens (template, information, a picture, sending); returns the PDF the screen opens. */
    private String makeReport(MidReportActivity activity) throws Exception {
        // role checked: the overwrite warning, then "Continue"
        ScannedMidDevice.await(() -> activity.getCurrentStatus() == MidReportState.OVERWRITE_REPORT_WARNING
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

        Intent view = ScannedMidDevice.nextViewer(activity);
        assertTrue(view.getData().toString().startsWith("content://" + activity.getPackageName() + ".provided_files/"));
        return ScannedMidDevice.pdfText(activity, view.getData());
    }

    /** Taps "Show MID report" on the configuration screen; returns the PDF it opens, then the screen closes. */
    private String showMidReport() throws Exception {
        ActivityController<ShowReportsActivity> screen = Robolectric.buildActivity(ShowReportsActivity.class, ScannedMidDevice.press(configuration, "Show MID report")).setup();
        Intent shown = ScannedMidDevice.nextViewer(screen.get());
        String pdf = ScannedMidDevice.pdfText(screen.get(), shown.getData());
        screen.pause().stop().destroy();
        return pdf;
    }
}
