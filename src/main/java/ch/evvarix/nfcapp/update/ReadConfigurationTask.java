/*
 * Reads the device's complete configuration as an AsyncCommand whose input is the cloud event
 * logging setting: compute connects through devComm, then reads with ALL_PROPERTIES. The class is
 * open so subclasses can run work before this read.
 */
package ch.evvarix.nfcapp.update;

import ch.evvarix.nfcapp.assistantlog.CloudEventLoggingSettings;
import ch.evvarix.nfcapp.assistantlog.NfcConnection;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;
import ch.ergon.android.util.task.AsyncCommand;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Executor;

public class ReadConfigurationTask extends AsyncCommand<CloudEventLoggingSettings, Configuration> {

    private final NfcConnection devComm;

    public ReadConfigurationTask(NfcConnection devComm, ListeningExecutorService commandExecutor, Executor uiExecutor, Executor backgroundExecutor) {
        super(false, commandExecutor, uiExecutor, backgroundExecutor);
        this.devComm = devComm;
    }

    @Override
    protected Configuration compute(CloudEventLoggingSettings cloudEventLoggingSettings) {
        // The connection must exist before readDeviceConfig is called.
        this.devComm.connect();
        // A null argument means logging disabled, so the command may be submitted without
        // settings.
        CloudEventLoggingSettings loggingSettings = cloudEventLoggingSettings == null
                ? CloudEventLoggingSettings.Companion.getDisabled()
                : cloudEventLoggingSettings;
        return this.devComm.readDeviceConfig(DevicePropertyFilter.ALL_PROPERTIES, loggingSettings);
    }
}
