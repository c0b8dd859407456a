/*
 * Writes a configuration to the device and returns the configuration read back, as an
 * AsyncCommand. compute connects, then makes one devComm.readConfig call with
 * configFilter(configToWrite) and createWriteFilter(configToWrite) in the positions where
 * CyclicConfigurationUpdater passes its write and read filters. The read-back-all preference
 * widens the second filter from the configuration's visible refresh-on-write properties to every
 * on-device property.
 */
package ch.evvarix.nfcapp.update;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.assistantlog.CloudEventLoggingSettings;
import ch.evvarix.nfcapp.assistantlog.NfcConnection;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;
import ch.ergon.android.util.AppLog.TaggedLogger;
import ch.ergon.android.util.task.AsyncCommand;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Executor;

public final class WriteConfigurationTask extends AsyncCommand<Configuration, Configuration> {

    public static final Companion Companion = new Companion();
    private static final TaggedLogger logger = new TaggedLogger(WriteConfigurationTask.class);
    private final boolean readBack;

    private final NfcConnection devComm;

    private final ApplicationPreferences applicationPreferences;

    public WriteConfigurationTask(NfcConnection devComm, ApplicationPreferences applicationPreferences, ListeningExecutorService commandExecutor, Executor uiExecutor, Executor backgroundExecutor) {
        // Public instances always pass readBack false to readConfig.
        this(false, devComm, applicationPreferences, commandExecutor, uiExecutor, backgroundExecutor);
    }

    private WriteConfigurationTask(boolean readBack, NfcConnection devComm, ApplicationPreferences applicationPreferences, ListeningExecutorService commandExecutor, Executor uiExecutor, Executor backgroundExecutor) {
        super(false, commandExecutor, uiExecutor, backgroundExecutor);
        this.readBack = readBack;
        this.devComm = devComm;
        this.applicationPreferences = applicationPreferences;
    }

    @Override
    protected Configuration compute(Configuration configToWrite) {
        logger.debug("execute config write");
        devComm.connect();
        // Cloud event logging is always disabled for this write.
        return devComm.readConfig(configToWrite, this.readBack, DevicePropertyFilter.DevicePropertyFilters.configFilter(configToWrite), this.createWriteFilter(configToWrite), CloudEventLoggingSettings.Companion.getDisabled());
    }

    /**
     * Reads the preference on each call, so a changed setting applies to the next write without a
     * new task. OnDeviceFilter keeps every on-device property; ConfigurationFilter narrows that to
     * visible properties flagged for refresh on configuration write.
     */
    public final DevicePropertyFilter createWriteFilter(Configuration configToWrite) {
        DevicePropertyFilter instance;
        if (applicationPreferences.isReadbackAllEnabled()) {
            instance = OnDeviceFilter.instance;
        } else {
            instance = new ConfigurationFilter(configToWrite);
        }
        return instance;
    }

    public static final class Companion {
        private Companion() {
            super();
        }
    }
}
