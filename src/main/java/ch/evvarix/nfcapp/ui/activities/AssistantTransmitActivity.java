/*
 * Transmit screen for the assistant flow: it registers a READY state showing the device's short
 * serial number, and after a successful transmit it copies the app id to the written
 * configuration, sends any cloud range requests, vibrates and opens that configuration. A write
 * stopped by the close-NFC-connection flag restarts scanning instead of the base error handling.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import ch.evvarix.nfcapp.assistantlog.ConnectionException;
import ch.evvarix.nfcapp.cloud.CloudException;
import ch.evvarix.nfcapp.cloud.CloudRequest;
import ch.evvarix.nfcapp.cloud.CloudRequestFactory;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.update.VibrationTask;
import ch.ergon.android.util.AppLog;
import ch.ergon.android.util.ExceptionMessages;

import com.google.common.base.Throwables;

import de.trox.flowcheck.R;

import java.util.List;

public class AssistantTransmitActivity extends TransmitActivity {

    private static final AppLog.TaggedLogger logger = new AppLog.TaggedLogger(AssistantTransmitActivity.class);

    /**
     * Used in onTransmitSuccess to build cloud range requests; this class does not assign it
     * itself.
     */
    CloudRequestFactory cloudService;

    @Override
    protected void registerStates() {
        super.registerStates();
        // Falls back to "?" when no configuration or serial number is available, so the message
        // argument is never null.
        String serialNumber = getConfiguration() == null || getConfiguration().getSerialNumber() == null ? "?" : getConfiguration().getSerialNumber().toShortString();
        getStateManager().registerState(OperationState.READY, new InfoState().setTitles(R.string.transmit_ok_title, R.string.empty).setMessageForMode(R.string.transmit_ok_message, R.string.transmit_ok_message_converter).setMessageArgs(new String[]{serialNumber}).setIconForMode(R.drawable.nfc_scan_animation, R.drawable.converter_placement_animation).createState());
        getStateManager().setPreviewFlags(LoginConfig.initialState(), false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate so injected members are set before the base class's
        // setup can use them.
        dagger.android.AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleTransmitError(Exception e) {
        logger.warn("Transmit failed (%s): %s", ExceptionMessages.describeException(e), Throwables.getStackTraceAsString(e));
        // Only this remedy redirects to a new scan; every other failure, including other
        // ConnectionException remedies, goes to the base handling.
        if (e instanceof ConnectionException && ((ConnectionException) e).getRemedy() == ConnectionException.ConnectionRemedy.WRITE_STOPPED_ON_CLOSE_NFC_CONNECTION_FLAG) {
            Intent restartIntent = ScanActivity.createScanIntent();
            startActivity(restartIntent);
        } else {
            super.handleTransmitError(e);
        }
    }

    @Override
    protected void onTransmitSuccess(Configuration targetConfiguration) {
        // A CloudException is only logged, so vibration and opening the configuration still happen
        // when the cloud is not reachable; requests are sent only when at least one was created.
        try {
            targetConfiguration.setAppId(getConfiguration().getAppId());
            final List<CloudRequest> requests = cloudService.createRangeRequests(getConfiguration(), targetConfiguration, true);
            if (!requests.isEmpty()) {
                sendCloudRequests(requests);
            }
        } catch (CloudException ex) {
            logger.errorMessage("Cloud not available.", ex);
        }
        getNfcSettings().vibrate(VibrationTask.longPulsePattern());
        openConfiguration(targetConfiguration);
    }
}
