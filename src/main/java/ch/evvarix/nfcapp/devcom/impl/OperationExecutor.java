/*
 * Runs an Operation as an ordered list of steps, each a function that receives the elapsed
 * milliseconds. resume first calls start, then runs steps until the index passes the end of the
 * list, returning the Operation's result configuration. The first start fetches the device state
 * and calls initialize, then onDeviceState, then takes the step list. Later starts instead compare
 * a fresh device state with the stored one. getInstance returns a shared executor without an
 * Operation whose resume always refuses with MUST_RESTART.
 */
package ch.evvarix.nfcapp.devcom.impl;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.assistantlog.CloudEventLoggingSettings;
import ch.evvarix.nfcapp.assistantlog.ConnectionException;
import ch.evvarix.nfcapp.assistantlog.ConnectionRecoveryException;
import ch.evvarix.nfcapp.assistantlog.DeviceState;
import ch.evvarix.nfcapp.assistantlog.InvalidArgumentException;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;
import ch.ergon.android.util.Stopwatch;
import ch.ergon.android.util.AppLog.TaggedLogger;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Helper class to execute a sequence of device communication steps for a longer operation. All ConnectionExceptions
 * are handled by the Operation in onError.
 */
public class OperationExecutor {
    /**
     * Mirrors a Kotlin companion object, whose getInstance delegates to the static getInstance.
     */
    public static final Companion Companion = new Companion(null);

    private static final TaggedLogger log = new TaggedLogger(OperationExecutor.class);
    public static OperationExecutor getInstance() {
        return NON_RESUMABLE;
    }
    /**
     * Built with the no-argument constructor, so its operation is null and the override is the
     * only path its resume takes.
     */
    private static final OperationExecutor NON_RESUMABLE = new OperationExecutor() {
        @Override
        public Configuration resume(Operation newOperation) {
            Intrinsics.checkNotNullParameter(newOperation, "newOperation");
            throw rethrow(new ConnectionRecoveryException("Operation can not be resumed", ConnectionRecoveryException.RecoveryAction.MUST_RESTART));
        }
    };
    /**
     * Measures only the time spent inside resume: it is reset to a stopped zero here, started on
     * entry to resume and stopped on exit.
     */
    private final Stopwatch elapsedTimer;
    /**
     * Running from construction and restarted on each handled error. It bounds how long after the
     * last error start may still be called.
     */
    private Stopwatch resumeTimer;
    private final Operation operation;
    /**
     * Null until the first successful start; isFinished and executeStep rely on started being set
     * together with it.
     */
    private List<? extends Function1<? super Long, Unit>> steps;

    private boolean started;
    /**
     * Index of the next step to run. It survives across resume calls, so a later resume continues
     * from where the previous one stopped.
     */
    private int stepIndex;

    public OperationExecutor() {
        // Mask bit 1 set means the operation argument is ignored and stays null.
        this((Operation) null, 1, (DefaultConstructorMarker) null);
    }

    public OperationExecutor(Operation operation) {
        this.operation = operation;
        Stopwatch.Companion companion = Stopwatch.Companion;
        this.elapsedTimer = companion.createStarted().reset();
        this.resumeTimer = companion.createStarted();
    }

    public OperationExecutor(Operation operation, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : operation);
    }

    /**
     * Rejects a reconnect to a different device. A changed serial is checked first and gives
     * WrongSerialNumberException with both serials as strings. A changed type gives
     * WRONG_POWER_STATE. Any other difference passes without error.
     */
    private final void verifyDeviceState(DeviceState deviceState) throws ConnectionException {
        Operation operation = this.operation;
        if (operation == null) {
            throw new IllegalStateException("Required value was null.".toString());
        } else {
            DeviceState oldDeviceState = operation.getDeviceState();
            Intrinsics.checkNotNull(oldDeviceState);
            Intrinsics.checkNotNull(deviceState);
            DeviceState.DeviceStateComparison comparison = oldDeviceState.compare(deviceState);
            if (!comparison.isUnchanged()) {
                if (comparison.isSerialChanged()) {
                    DeviceState oldState = this.operation.getDeviceState();
                    Intrinsics.checkNotNull(oldState);
                    String oldDeviceSerial = Objects.toString(oldState.getSerialNumber());
                    String newDeviceSerial = Objects.toString(deviceState.getSerialNumber());
                    throw new ConnectionException.WrongSerialNumberException(oldDeviceSerial, newDeviceSerial);
                } else if (comparison.isTypeChanged()) {
                    ConnectionException.ConnectionRemedy remedy = ConnectionException.ConnectionRemedy.WRONG_POWER_STATE;
                    throw new ConnectionException("Power state does not match", remedy);
                }
            }
        }
    }

    private final void executeStep() {
        // Thread.interrupted also clears the interrupt flag, so the interrupt is reported once, as
        // InvalidArgumentException.
        if (Thread.interrupted()) {
            throw new InvalidArgumentException("Thread was interrupted.");
        } else {
            log.debug("%s: Executing step %d", this.getClass().getSimpleName(), stepIndex);
            List<? extends Function1<? super Long, Unit>> steps = this.steps;
            Intrinsics.checkNotNull(steps);
            // Each step receives the total milliseconds accumulated by elapsedTimer so far.
            steps.get(stepIndex).invoke(this.getElapsedMillis());
        }
    }

    private final boolean isResumeExpired() {
        // Expires only while the timer runs and has reached 60 s; at 59 s start is still allowed.
        return this.resumeTimer.isRunning() && this.resumeTimer.elapsed(TimeUnit.SECONDS) >= 60L;
    }

    private final boolean isFinished() {
        // Never finished before the first start, so resume enters its loop only after start has
        // set the steps.
        if (this.started) {
            int stepIndex = this.stepIndex;
            List<? extends Function1<? super Long, Unit>> steps = this.steps;
            Intrinsics.checkNotNull(steps);
            if (stepIndex >= steps.size()) {
                return true;
            }
        }

        return false;
    }

    private final void advanceStep() {
        ++this.stepIndex;
    }

    private final void handleError(ConnectionException e) {
        if (this.operation == null) {
            throw new IllegalStateException("Required value was null.".toString());
        } else {
            // Restarting the timer makes the 60 s resume window count from the latest error, not
            // from construction.
            this.resumeTimer.reset().start();
            this.operation.onError(e);
        }
    }

    public final void start(Operation newOperation) {
        try {
            Intrinsics.checkNotNullParameter(newOperation, "newOperation");
            if (this.operation == null) {
                throw new IllegalStateException("Required value was null.".toString());
            } else {
                try {
                    // Starting again after the last step, or more than 60 s after the last error,
                    // is refused with MUST_RESTART.
                    if (!this.isFinished() && !this.isResumeExpired()) {
                        // execute runs on every start, the first and each later one, before the
                        // device state is read.
                        this.operation.execute(newOperation);
                        DeviceState deviceState = this.operation.getStateMachine().fetchDeviceState();
                        if (!this.started) {
                            // initialize must come first because it stores the device state and
                            // result that onDeviceState and the steps may use.
                            this.operation.initialize(deviceState);
                            this.operation.onDeviceState(deviceState);
                            this.steps = this.operation.getSteps();
                            this.started = true;
                        } else {
                            this.verifyDeviceState(deviceState);
                        }

                    } else {
                        throw new ConnectionRecoveryException("Operation can not be resumed", ConnectionRecoveryException.RecoveryAction.MUST_RESTART);
                    }
                } catch (ConnectionException e) {
                    // A ConnectionException from here goes to onError, and start itself returns
                    // normally unless onError throws.
                    this.operation.onError(e);
                }
            }
        } catch (Throwable t) {
            // Any other Throwable, checked or not, is rethrown unchanged without being declared.
            throw rethrow(t);
        }
    }

    public Configuration resume(Operation newOperation) {
        Intrinsics.checkNotNullParameter(newOperation, "newOperation");
        if (this.operation == null) {
            throw new IllegalStateException("Required value was null.".toString());
        } else {
            // Elapsed time accumulates over repeated resume calls, and the finally block stops the
            // timer even when an exception escapes.
            this.elapsedTimer.start();
            try {
                this.start(newOperation);
                while (!this.isFinished()) {
                    try {
                        // The steps throw ConnectionException undeclared; this lets the catch below compile.
                        if (false) {
                            throw (ConnectionException) null;
                        }
                        this.executeStep();
                        // The index advances only after a step succeeds. A failed step therefore
                        // runs again in the next iteration, unless onError throws to end the loop.
                        this.advanceStep();
                    } catch (ConnectionException e) {
                        this.handleError(e);
                    }
                }
            } finally {
                this.elapsedTimer.stop();
            }

            // Holds the configuration that initialize set, which the steps may have updated.
            return this.operation.getResultConfiguration();
        }
    }

    public final long getElapsedMillis() {
        return this.elapsedTimer.elapsed(TimeUnit.MILLISECONDS);
    }

    public final Operation getOperation() {
        return this.operation;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Subclasses supply the device link, the steps and the error handling; on the first start the
     * executor calls execute, then initialize, then onDeviceState.
     */
    public abstract static class Operation {
        /**
         * Set to the time initialize ran, and passed on to both log calls.
         */
        private Date startTime;
        private Configuration result;
        private DeviceState deviceState;
        private CloudEventLoggingSettings resumeState;

        public Operation() {
            // Starts disabled, so isResumable returns false until setResumeState supplies enabled
            // settings.
            this.resumeState = CloudEventLoggingSettings.Companion.getDisabled();
        }

        protected abstract AssistantEventLogEntry.EventId getLogEventType();

        public abstract MpTunnelDevice getStateMachine();

        public abstract void execute(Operation operation) throws ConnectionRecoveryException;

        public abstract List<Function1<Long, Unit>> getSteps();

        public abstract void onError(ConnectionException exception);

        /**
         * A hook for subclasses, called once after initialize on the first start; the default only
         * checks for null.
         */
        public void onDeviceState(DeviceState deviceState) throws ConnectionException {
            Intrinsics.checkNotNullParameter(deviceState, "deviceState");
        }

        public void initialize(DeviceState deviceState) throws ConnectionException {
            Intrinsics.checkNotNullParameter(deviceState, "deviceState");
            this.deviceState = deviceState;
            Configuration config = deviceState.getConfig();
            // The configuration read from the device is used if present. Otherwise the state
            // machine creates a new one for the device type and version.
            this.result = config == null
                    ? this.getStateMachine().createConfiguration(deviceState.getDeviceType(), deviceState.getDeviceVersion())
                    : config;
            this.startTime = new Date();
        }

        public final DeviceState getDeviceState() {
            return this.deviceState;
        }

        protected final boolean filtersAgree(DevicePropertyFilter devicePropertyFilter1, DevicePropertyFilter devicePropertyFilter2) {
            Intrinsics.checkNotNullParameter(devicePropertyFilter1, "devicePropertyFilter1");
            Intrinsics.checkNotNullParameter(devicePropertyFilter2, "devicePropertyFilter2");
            Configuration result = this.result;
            // True when there is no result yet, or when each property of the profile is either
            // included by both filters or excluded by both. The loop stops at the first property
            // on which they differ.
            boolean allAgree = true;
            if (result != null) {
                DeviceProfile profile = result.getDeviceProfile();
                Collection<DeviceProperty> properties = profile.getProperties();
                for (DeviceProperty property : properties) {
                    if (devicePropertyFilter1.includes(property) != devicePropertyFilter2.includes(property)) {
                        allAgree = false;
                        break;
                    }
                }
            }

            return allAgree;
        }

        /**
         * Separately overridable from getCurrentConfiguration: logFailure uses this one and
         * logSuccess uses the other.
         */
        protected Configuration getLastConfiguration() {
            return this.result;
        }

        protected Configuration getCurrentConfiguration() {
            return this.result;
        }

        private final CloudEventLoggingSettings.CloudEventContext getResumeInfo() {
            return this.resumeState.getContext();
        }

        public final Configuration getResultConfiguration() {
            return this.result;
        }

        public final void logFailure(AssistantEventLogEventHandler assistantEventLogHandler, long elapsedTimeMillis, ConnectionException exception) {
            Intrinsics.checkNotNullParameter(assistantEventLogHandler, "assistantEventLogHandler");
            Configuration configuration = this.getLastConfiguration();
            DeviceState state = this.deviceState;
            // Transport is null until initialize has stored a device state.
            ConnectionState connectionState = state != null ? state.getTransport() : null;
            // Reports the configuration, error, transport, start time, elapsed time, event type,
            // NFC session info and resume context.
            assistantEventLogHandler.onDeviceEventFailed(configuration, exception, connectionState, this.startTime,
                    elapsedTimeMillis, this.getLogEventType(), this.getStateMachine().getNfcSessionInfo(), this.getResumeInfo());
        }

        public final void logSuccess(AssistantEventLogEventHandler assistantEventLogHandler, long elapsedTimeMillis) {
            Intrinsics.checkNotNullParameter(assistantEventLogHandler, "assistantEventLogHandler");
            Configuration configuration = this.getCurrentConfiguration();
            DeviceState state = this.deviceState;
            ConnectionState connectionState = state != null ? state.getTransport() : null;
            assistantEventLogHandler.onDeviceEventComplete(configuration, connectionState, this.startTime, elapsedTimeMillis,
                    this.getLogEventType(), this.getStateMachine().getNfcSessionInfo(), this.getResumeInfo());
        }

        public final void setResumeState(CloudEventLoggingSettings resumeState) {
            Intrinsics.checkNotNullParameter(resumeState, "<set-?>");
            this.resumeState = resumeState;
        }

        public final boolean isResumable() {
            // Reflects the settings passed to setResumeState, or the disabled default.
            return this.resumeState.isEnabled();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final OperationExecutor getInstance() {
            return OperationExecutor.getInstance();
        }
    }
}
