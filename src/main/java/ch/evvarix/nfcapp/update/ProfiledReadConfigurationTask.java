/*
 * Runs the same full-configuration read as ReadConfigurationTask, but each compute first reloads
 * device profiles through profileFactory.
 */
package ch.evvarix.nfcapp.update;

import ch.evvarix.nfcapp.assistantlog.CloudEventLoggingSettings;
import ch.evvarix.nfcapp.assistantlog.NfcConnection;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.profile.DeviceProfileLoader;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Executor;

public final class ProfiledReadConfigurationTask extends ReadConfigurationTask {

    private final DeviceProfileLoader profileFactory;

    public ProfiledReadConfigurationTask(DeviceProfileLoader deviceProfileFactory, NfcConnection devComm, ListeningExecutorService commandExecutor, Executor uiExecutor, Executor backgroundExecutor) {
        super(devComm, commandExecutor, uiExecutor, backgroundExecutor);
        this.profileFactory = deviceProfileFactory;
    }

    @Override
    protected Configuration compute(CloudEventLoggingSettings cloudEventLoggingSettings) {
        // Reloading precedes the superclass call, so it happens before connecting; if it throws,
        // no connection or read is attempted.
        this.profileFactory.reloadProfiles();

        return super.compute(cloudEventLoggingSettings);
    }
}
