/*
 * Drives configuration traffic with a device through devComm, either as a repeating schedule or as
 * one-shot reads and writes. Every device call runs on cmdExecutor and every outcome is posted
 * through uiHandler, so callbacks run on the handler's thread, not the executor's. schedule()
 * stores the filters and write frequency that each periodic performUpdate run reads, and stop()
 * clears scheduledTask so a run still in progress posts nothing afterwards. Configurations
 * carrying the fake tag UUID bypass the device: cyclic runs build simulated data and one-shot
 * writes report null.
 */
package ch.evvarix.nfcapp.update;

import ch.evvarix.nfcapp.assistantlog.CloudEventLoggingSettings;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.config.ConfigurationFactory;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;
import ch.ergon.android.util.AppLog.TaggedLogger;

import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

public final class CyclicConfigurationUpdater {

    public static final Companion Companion = new Companion();

    public enum ScheduleMode {
        WITH_FIXED_DELAY, AT_FIXED_RATE
    }

    /**
     * Receives outcomes on uiHandler's thread; onResult can get null for simulated or skipped
     * one-shot operations and on every success of writeConfigurationOnly.
     */
    public interface CyclicUpdateCallback {

        void onResult(Configuration resultConfig);

        void onError(Exception exception);
    }

    private static final TaggedLogger logger = new TaggedLogger(CyclicConfigurationUpdater.class);

    private final ch.evvarix.nfcapp.assistantlog.NfcConnection devComm;

    private final android.os.Handler uiHandler;

    private final java.util.concurrent.ScheduledExecutorService cmdExecutor;

    private final ch.evvarix.nfcapp.model.config.ConfigurationFactory configFactory;

    /**
     * Non-null exactly while a schedule is active: schedule() refuses to start when it is set,
     * stop() clears it, and performUpdate posts results only while it is non-null.
     */
    private java.util.concurrent.ScheduledFuture<?> scheduledTask;

    /**
     * Number of cycles between write cycles; 0 means every cycle only reads.
     */
    private int writeFrequency;

    /**
     * Cycles counted since the last schedule() call, advanced only when writeFrequency is nonzero;
     * its value before the increment decides whether a cycle writes.
     */
    private int cycleCount;

    /**
     * Properties each cycle reads, also used to build simulated configurations; replaced on every
     * schedule() call.
     */
    private ch.evvarix.nfcapp.profile.DevicePropertyFilter readFilter;

    private ch.evvarix.nfcapp.profile.DevicePropertyFilter writeFilter;

    public CyclicConfigurationUpdater(ch.evvarix.nfcapp.assistantlog.NfcConnection devComm, android.os.Handler uiThreadHandler, java.util.concurrent.ScheduledExecutorService cmdExecutorService, ch.evvarix.nfcapp.model.config.ConfigurationFactory configFactory) {
        super();
        this.devComm = devComm;
        this.uiHandler = uiThreadHandler;
        this.cmdExecutor = cmdExecutorService;
        this.configFactory = configFactory;
    }

    /**
     * Schedules with cloud event logging disabled.
     */
    public final void startCyclicWithDefaults(final Configuration configuration, DevicePropertyFilter readFilter, DevicePropertyFilter writeFilter, int writeFrequency, ScheduleMode scheduleMode, long period, TimeUnit timeUnit, final CyclicUpdateCallback callback) {
        schedule(configuration, readFilter, writeFilter, writeFrequency, scheduleMode, period, timeUnit, callback, CloudEventLoggingSettings.Companion.getDisabled());
    }

    /**
     * Both checks come before any field is touched, so a rejected call leaves a running schedule
     * and its filters unchanged. The initial delay of 0 queues the first performUpdate at once.
     */
    public final synchronized void schedule(final Configuration configuration, DevicePropertyFilter readFilter, DevicePropertyFilter writeFilter, int writeFrequency, ScheduleMode scheduleMode, long period, TimeUnit timeUnit, final CyclicUpdateCallback callback, final CloudEventLoggingSettings cloudEventLoggingSettings) {
        if (period <= 0L) {
            throw new IllegalArgumentException("CyclicUpdate Period must be bigger than 0. ".toString());
        }
        // Throws IllegalStateException while a schedule is active; call stop() first to restart
        // with new parameters.
        com.google.common.base.Preconditions.checkState(this.scheduledTask == null, "Attempt to start CyclicConfigurationUpdater more than once.", new java.lang.Object[0]);
        this.readFilter = readFilter;
        this.writeFilter = writeFilter;
        this.writeFrequency = writeFrequency;
        // Resetting makes the first cycle of each new schedule a write cycle when writeFrequency
        // is nonzero, since 0 % n is 0.
        this.cycleCount = 0;
        // WITH_FIXED_DELAY waits period after each run finishes; any other value, null included,
        // uses a fixed rate, where a run that overruns delays the next one instead of overlapping
        // it.
        if (scheduleMode == ScheduleMode.WITH_FIXED_DELAY) {
            this.scheduledTask = this.cmdExecutor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public final void run() {
                    performUpdate(configuration, callback, cloudEventLoggingSettings);
                }
            }, 0L, period, timeUnit);
            logger.debug("Scheduled with fixed delay (initialDelay: %s, delay:  %s, timeUnit: %s)", 0L, period, timeUnit);
        } else {
            this.scheduledTask = this.cmdExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public final void run() {
                    performUpdate(configuration, callback, cloudEventLoggingSettings);
                }
            }, 0L, period, timeUnit);
            logger.debug("Scheduled at fixed rate (initialDelay: %s, period:  %s, timeUnit: %s)", 0L, period, timeUnit);
        }
    }

    /**
     * Safe to call with no active schedule. cancel(false) doesn't interrupt a run in progress;
     * that run completes its device call but posts no callback if it reaches its isScheduled check
     * after this.
     */
    public final synchronized void stop() {
        final java.util.concurrent.ScheduledFuture<?> task = this.scheduledTask;
        if (task != null) {
            task.cancel(false);
            logger.debug("Stopped.");
        }
        this.scheduledTask = null;
    }

    /**
     * One-shot write with read back through devComm.readConfig, independent of any schedule, so
     * its callbacks are posted even after stop(). A simulated configuration yields onResult(null)
     * without device access; any Exception goes to onError.
     */
    public final void writeConfiguration(final Configuration writeConfiguration, final DevicePropertyFilter writeFilter, final DevicePropertyFilter readBackFilter, final CyclicUpdateCallback callback, final CloudEventLoggingSettings cloudEventLoggingSettings) {
        this.cmdExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    final ch.evvarix.nfcapp.model.config.Configuration readConfig;
                    if (!isSimulated(writeConfiguration)) {
                        readConfig = devComm.readConfig(writeConfiguration, false, writeFilter, readBackFilter, cloudEventLoggingSettings);
                        CyclicConfigurationUpdater.this.uiHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                callback.onResult(readConfig);
                            }
                        });
                    } else {
                        CyclicConfigurationUpdater.this.uiHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                callback.onResult(null);
                            }
                        });
                    }
                }
                catch (final java.lang.Exception exception) {
                    CyclicConfigurationUpdater.this.uiHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            callback.onError(exception);
                        }
                    });
                }
            }
        });
    }

    public final void writeConfigurationOnlyWithDefaults(final Configuration configuration, final DevicePropertyFilter writeFilter, final CyclicUpdateCallback callback) {
        writeConfigurationOnly(configuration, writeFilter, callback, CloudEventLoggingSettings.Companion.getDisabled());
    }

    /**
     * On success onResult always gets null, whether the write reached the device or was skipped
     * for a simulated configuration, so the result can't tell the two apart.
     */
    public final void writeConfigurationOnly(final Configuration configuration, final DevicePropertyFilter writeFilter, final CyclicUpdateCallback callback, final CloudEventLoggingSettings cloudEventLoggingSettings) {
        this.cmdExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    if (!isSimulated(configuration)) {
                        devComm.writeConfig(configuration, false, writeFilter, cloudEventLoggingSettings);
                    }
                    CyclicConfigurationUpdater.this.uiHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            callback.onResult(null);
                        }
                    });
                }
                catch (final java.lang.Exception exception) {
                    CyclicConfigurationUpdater.this.uiHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            callback.onError(exception);
                        }
                    });
                }
            }
        });
    }

    /**
     * One-shot read of the properties readFilter selects; skipReading true reports onResult(null)
     * without contacting the device. It doesn't check for simulated configurations.
     */
    public final void readConfiguration(final DevicePropertyFilter readFilter, final CyclicUpdateCallback callback, final boolean skipReading, final CloudEventLoggingSettings cloudEventLoggingSettings) {
        this.cmdExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    final ch.evvarix.nfcapp.model.config.Configuration readFullConfiguration;
                    if (!skipReading) {
                        readFullConfiguration = devComm.readDeviceConfig(readFilter, cloudEventLoggingSettings);
                        CyclicConfigurationUpdater.this.uiHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                callback.onResult(readFullConfiguration);
                            }
                        });
                    } else {
                        CyclicConfigurationUpdater.this.uiHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                callback.onResult(null);
                            }
                        });
                    }
                }
                catch (final java.lang.Exception exception) {
                    CyclicConfigurationUpdater.this.uiHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            callback.onError(exception);
                        }
                    });
                }
            }
        });
    }

    /**
     * Body of every scheduled run. It catches every Exception so a failed device call reaches
     * onError instead of ending the schedule, which ScheduledExecutorService does when a run
     * throws.
     */
    private final void performUpdate(Configuration configuration, CyclicUpdateCallback callback, CloudEventLoggingSettings cloudEventLoggingSettings) {
        TaggedLogger taggedLogger = logger;
        taggedLogger.debug("Cyclic reading...");
        try {
            Configuration config;
            if (isSimulated(configuration)) {
                logger.debug("Reading simulated Data...");
                config = this.createSimulatedConfiguration(configuration);
            } else {
                // With writeFrequency 3, cycleCount reads 0, 1, 2, 3, 4 … so cycles at counts 0
                // and 3 write and the others only read; with 0 the && skips the modulo, so nothing
                // divides by zero and cycleCount stays unchanged.
                int frequency = this.writeFrequency;
                // every writeFrequency-th cycle writes the configuration before reading it back
                if (frequency != 0 && this.cycleCount++ % frequency == 0) {
                    logger.debug("Writing and reading back...");
                    config = this.devComm.readConfig(configuration, false, this.writeFilter, this.readFilter, cloudEventLoggingSettings);
                } else {
                    logger.debug("Reading...");
                    config = this.devComm.readDeviceConfig(this.readFilter, cloudEventLoggingSettings);
                }
            }
            // Checked under the lock, so a run whose schedule was stopped meanwhile delivers
            // nothing even though its device call already happened.
            if (isScheduled()) {
                this.uiHandler.post(new SuccessNotifier(callback, config));
            }
            logger.debug("Successfully updated.");
        }
        catch (java.lang.Exception exception) {
            logger.debug(String.format("Update failure (%s)", exception));
            if (isScheduled()) {
                this.uiHandler.post(new FailureNotifier(callback, exception));
            }
        }
    }

    /**
     * Synchronized so a run on cmdExecutor sees the scheduledTask value that schedule() and stop()
     * set from other threads.
     */
    private synchronized boolean isScheduled() {
        return this.scheduledTask != null;
    }

    /**
     * Builds fake data for the given configuration's profile, limited to the readFilter from the
     * last schedule() call, with the fake scan options derived from that configuration.
     */
    private final ch.evvarix.nfcapp.model.config.Configuration createSimulatedConfiguration(ch.evvarix.nfcapp.model.config.Configuration configuration) {
        final EnumSet<ConfigurationFactory.FakeScanOption> fakeScanOptions = ConfigurationFactory.fakeScanParamsOf(configuration);
        final ch.evvarix.nfcapp.model.config.ConfigurationFactory configurationFactory = this.configFactory;
        final ch.evvarix.nfcapp.profile.DeviceProfile deviceProfile = configuration.getDeviceProfile();
        final ch.evvarix.nfcapp.profile.DevicePropertyFilter readFilter = this.readFilter;
        return configurationFactory.createSimulatedConfiguration(deviceProfile, readFilter, fakeScanOptions);
    }

    /**
     * Simulated configurations carry the fake tag UUID that ConfigurationFactory stores for them.
     */
    private static boolean isSimulated(Configuration configuration) {
        // Configurations without metadata count as real and go to the device.
        return configuration.getMetaData() != null && "FAKE_TAG_UUID".equals(configuration.getMetaData().getTagUUID());
    }

    public static final class Companion {
        private Companion() {
            super();
        }
    }
}
