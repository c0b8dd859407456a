package ch.evvarix.nfcapp.cloud;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import ch.evvarix.nfcapp.di.component.AppParts;
import ch.evvarix.nfcapp.model.config.BundleData;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.ui.activities.ScannedConfiguration;
import ch.evvarix.nfcapp.ui.activities.ScannedMidDevice;
import ch.evvarix.nfcapp.ui.activities.cloud.workflow.DigitalOwnershipWorkflowActivity;
import ch.evvarix.nfcapp.ui.activities.cloud.workflow.DigitalOwnershipWorkflowLauncher;
import ch.evvarix.nfcapp.ui.activities.cloud.workflow.digitalownership.OwnershipErrorState;
import ch.evvarix.nfcapp.ui.activities.cloud.workflow.digitalownership.OwnershipWorkflowState;
import ch.evvarix.standin.cloud.CloudStandInServer;
import de.trox.flowcheck.R;
import standin.device.MidFieldDevice;
import standin.nfc.ShadowIsoDep;
import standin.nfc.ShadowNfcA;

/**
 * The digital ownership workflow, opened as the configuration screen's button opens it for the
 * scanned stand-in MID device, claims the unowned device for the signed-in user (after the data
 * warning the server records the user as the owner, and the workflow reads the device again), and requests the transfer of an owned
 * device to another user, which the server keeps pending until that user accepts; an unknown new
 * owner, or a device the cloud can not identify, ends in the error the workflow defines for it.
 */
@RunWith(ManifestAppTestRunner.class)
@Config(shadows = {ShadowNfcA.class, ShadowIsoDep.class})
public class DigitalOwnershipJobTest extends CloudAppTestServer {

    private static final String CLAIMED_SIC = "0123456789ABCDEF0000D0D0";
    private static final String TRANSFERRED_SIC = "0123456789ABCDEF0000D0D1";
    private static final String UNKNOWN_RECEIVER_SIC = "0123456789ABCDEF0000D0D2";

    @Rule
    public TemporaryFolder granted = new TemporaryFolder();

    @Test
    public void signedInUserClaimsTheDevice() throws Exception {
        Configuration read = deviceOfBob(CLAIMED_SIC, false);
        DigitalOwnershipWorkflowActivity workflow = openWorkflow(read);
        assertEquals(OwnershipWorkflowState.SHOW_CLOUD_OVERVIEW, workflow.getCurrentStatus());

        // the claiming section's "current owner" button, then OK on the data warning
        workflow.findViewById(R.id.confirm_claim_to_logged_in_user).findViewById(R.id.editorView).performClick();
        CloudAppTestServer.waitFor(() -> workflow.getCurrentStatus() == OwnershipWorkflowState.WARN_DEVICE_DATA_WILL_NOT_BE_ACCESSABLE);
        workflow.findViewById(R.id.button_forward).performClick();
        String bob = server.findUser("bob@example.com").id;
        CloudAppTestServer.waitFor(() -> bob.equals(server.findDeviceBySic(new CloudDevice(read).getSic()).ownerId));

        // the claim is followed by a rescan of the device, still held to the phone
        CloudAppTestServer.waitFor(() -> workflow.getCurrentStatus() == OwnershipWorkflowState.OWNER_CHANGE_SUCCESSFUL);
    }

    @Test
    public void ownerRequestsATransferToAnotherUser() throws Exception {
        Configuration read = deviceOfBob(TRANSFERRED_SIC, true);
        DigitalOwnershipWorkflowActivity workflow = openWorkflow(read);

        ((TextView) workflow.findViewById(R.id.specified_new_owner)).setText("alice@example.com");
        workflow.findViewById(R.id.confirm_claim_to_other_user).findViewById(R.id.editorView).performClick();
        CloudAppTestServer.waitFor(() -> workflow.getCurrentStatus() == OwnershipWorkflowState.WARN_DEVICE_DATA_WILL_NOT_BE_ACCESSABLE);
        workflow.findViewById(R.id.button_forward).performClick();
        CloudAppTestServer.waitFor(() -> workflow.getCurrentStatus() == OwnershipWorkflowState.TRANSFER_HAS_BEEN_INITIATED_USER_NEEDS_TO_ACCEPT);

        CloudStandInServer.Device device = server.findDeviceBySic(new CloudDevice(read).getSic());
        CloudStandInServer.Transfer transfer = server.transfers.stream().filter(t -> t.deviceId.equals(device.id)).findFirst().get();
        assertEquals(server.findUser("alice@example.com").id, transfer.toUserId);
        assertEquals("PENDING", transfer.state);
        assertEquals(server.findUser("bob@example.com").id, device.ownerId);
    }

    @Test
    public void transferToAnUnknownUserIsRefusedAsSuch() throws Exception {
        DigitalOwnershipWorkflowActivity workflow = openWorkflow(deviceOfBob(UNKNOWN_RECEIVER_SIC, true));

        ((TextView) workflow.findViewById(R.id.specified_new_owner)).setText("nobody@example.com");
        workflow.findViewById(R.id.confirm_claim_to_other_user).findViewById(R.id.editorView).performClick();
        CloudAppTestServer.waitFor(() -> workflow.getCurrentStatus() == OwnershipWorkflowState.WARN_DEVICE_DATA_WILL_NOT_BE_ACCESSABLE);
        workflow.findViewById(R.id.button_forward).performClick();

        CloudAppTestServer.waitFor(() -> workflow.getCurrentStatus() == OwnershipErrorState.SPECIFIED_USER_DOES_NOT_EXIST);
    }

    @Test
    public void developmentDeviceWithTheAllFSicEndsInTheTransferError() throws Exception {
        DigitalOwnershipWorkflowActivity workflow = openWorkflow(deviceOfBob("FFFFFFFFFFFFFFFFFFFFFFFF", false));

        workflow.findViewById(R.id.confirm_claim_to_logged_in_user).findViewById(R.id.editorView).performClick();

        CloudAppTestServer.waitFor(() -> workflow.getCurrentStatus() == OwnershipErrorState.ERROR_ON_DEVICE_TRANSFER);
    }

    /**
     * Bob signed in and online, with the scanned stand-in MID device (its profile loaded from the
     * granted profile folder) of this SIC, which the server has not seen yet (or that Bob claimed already).
     */
    private Configuration deviceOfBob(String sic, boolean claimed) throws Exception {
        ScannedMidDevice.grantProfileFolder(granted.getRoot());
        CloudAppTestServer.goOnline();
        AppParts.cloudConnectorFactory().getConnector().login("bob@example.com", "secret");
        MidFieldDevice device = new MidFieldDevice(new byte[]{0x04, 0x0D, 0x0E, 0x0F, 0x10, 0x11, 0x12});
        device.setSic(sic);
        Configuration read = BundleData.fromBundle(ScannedConfiguration.of(device), RuntimeEnvironment.getApplication());
        if (claimed) {
            AppParts.cloudConnectorFactory().obtainDeviceId(new CloudDevice(read));
        }
        return read;
    }

    /** The workflow as the configuration screen's button opens it. */
    private static DigitalOwnershipWorkflowActivity openWorkflow(Configuration read) {
        Intent intent = DigitalOwnershipWorkflowLauncher.createIntent(RuntimeEnvironment.getApplication(), read);
        return Robolectric.buildActivity(DigitalOwnershipWorkflowActivity.class, intent).setup().get();
    }
}
