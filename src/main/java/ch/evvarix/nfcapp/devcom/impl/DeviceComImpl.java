/*
 * Runs device reads and writes over an NFC tag through an OperationExecutor, which is resumed on
 * the same tag after a dropped connection or rebuilt once on MUST_RESTART. readDeviceConfig builds
 * a ReadOperation, while readConfig and writeConfig build a WriteOperation, and each operation's
 * getSteps returns its ordered step functions. executeOperation admits one operation at a time
 * through operationOngoing and then enters executeWithRetries. onTagDiscovered installs tags
 * through establishConnection, and during an ongoing operation on the same tag it wakes the
 * waiting retry loop through ConnectionWaiter. Listener sets are guarded by the instance lock, and
 * every notification is posted to the main looper.
 */
package ch.evvarix.nfcapp.devcom.impl;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry.EventId;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.assistantlog.CloudEventLoggingSettings;
import ch.evvarix.nfcapp.assistantlog.ConfigListener;
import ch.evvarix.nfcapp.assistantlog.ConnectionException;
import ch.evvarix.nfcapp.assistantlog.ConnectionListener;
import ch.evvarix.nfcapp.assistantlog.ConnectionRecoveryException;
import ch.evvarix.nfcapp.assistantlog.ConnectionRecoveryException.RecoveryAction;
import ch.evvarix.nfcapp.assistantlog.DeviceCapabilities;
import ch.evvarix.nfcapp.assistantlog.DeviceConnectionHolder;
import ch.evvarix.nfcapp.assistantlog.DeviceState;
import ch.evvarix.nfcapp.assistantlog.DeviceStateListener;
import ch.evvarix.nfcapp.assistantlog.NfcConnection;
import ch.evvarix.nfcapp.assistantlog.PartialProfileException;
import ch.evvarix.nfcapp.devcom.impl.converter.BleConverterPeripheral;
import ch.evvarix.nfcapp.devcom.impl.panasonic.PanasonicException;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.config.ConfigurationFlag;
import ch.evvarix.nfcapp.model.config.MetaData;
import ch.evvarix.nfcapp.model.config.impl.DirtyFlagMode;
import ch.evvarix.nfcapp.model.raw.SerialNumber;
import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;
import ch.ergon.android.util.AppLog;
import ch.ergon.android.util.ExceptionMessages;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;

import java.io.Closeable;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import okhttp3.internal.Util;

/**
 * Runs NFC read and write operations on the connected tag, retrying and reconnecting when the connection is lost.
 */
public final class DeviceComImpl implements NfcConnection {

	public static final Companion Companion = new Companion(null);
	private static final AppLog.TaggedLogger LOG = new AppLog.TaggedLogger(DeviceComImpl.class);

	private final IntentTunnelResolver tagFactory;
	private final AssistantEventLogEventHandler eventLogHandler;
	/**
	 * Selects the tunnel for each new tag and supplies the DeviceSession that establishConnection
	 * hands to nfcDeviceCom.
	 */
	private final SessionProvider readerWriterProvider;
	/**
	 * State machine shared by every operation; its reader/writer is replaced on each successful
	 * connect.
	 */
	private final MpTunnelDevice nfcDeviceCom;
	/**
	 * Only canRead() is consulted, before each silent retry in executeWithRetries.
	 */
	private final DeviceCapabilities settings;
	/**
	 * Every listener notification is posted here, so listener callbacks run on the main thread
	 * whatever thread performed the I/O.
	 */
	private final Handler mainHandler;
	/**
	 * LinkedHashSet keeps registration order and ignores a listener registered twice.
	 */
	private final Set<ConnectionListener> connectionListeners;
	private final Set<ConfigListener> readListeners;
	private final Set<DeviceStateListener> stateListeners;
	/**
	 * Kept across calls so a later operation can be resumed on it; executeWithRetries replaces it
	 * with a new executor only on MUST_RESTART.
	 */
	private OperationExecutor operation;
	/**
	 * Starts as NULL_TAG, so the field is never null and isConnected/isNullTag can be called
	 * without checks.
	 */
	private TagConnection nfcTag;
	private final ConnectionWaiter connectionWaiter;
	/**
	 * True while executeOperation runs; onTagDiscovered reads it to tell a reconnect during I/O
	 * from a fresh connection.
	 */
	private final AtomicBoolean operationOngoing;

	/**
	 * Create the connection instance.
	 */
	public DeviceComImpl(
			IntentTunnelResolver tagFactory,
			AssistantEventLogEventHandler assistantEventLogEventHandler,
			SessionProvider nfcReaderWriterProvider,
			MpTunnelDevice nfcDeviceCom,
			DeviceCapabilities settings) {
		this.tagFactory = tagFactory;
		eventLogHandler = assistantEventLogEventHandler;
		this.readerWriterProvider = nfcReaderWriterProvider;
		this.nfcDeviceCom = nfcDeviceCom;
		this.settings = settings;
		mainHandler = new Handler(Looper.getMainLooper());
		connectionListeners = new LinkedHashSet<>();
		readListeners = new LinkedHashSet<>();
		stateListeners = new LinkedHashSet<>();
		operation = OperationExecutor.Companion.getInstance();
		nfcTag = TagConnection.NULL_TAG;
		connectionWaiter = new ConnectionWaiter();
		operationOngoing = new AtomicBoolean(false);
	}

	// Rethrows a checked exception without declaring it, as Kotlin code does.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked, so the original throwable propagates unchanged; the
		// RuntimeException return type lets callers write "throw sneakyThrow(t)" so the compiler
		// sees the path end.
		throw (T) thrown;
	}

	// Kotlin code throws checked exceptions without declaring them; this lets the catch clauses compile.
	private static <T extends Throwable> void mayThrow(Class<T> exceptionClass) throws T {
	}

	/**
	 * One-shot gate between onTagDiscovered and executeWithRetries: a latch of count 1 that
	 * signalConnected releases and then replaces, so the next wait blocks again. A signal with no
	 * thread waiting only counts down the discarded latch and is not remembered.
	 */
	private static final class ConnectionWaiter {
		private CountDownLatch latch = new CountDownLatch(1);

		public ConnectionWaiter() {
		}

		public final void signalConnected() {
			LOG.debug("Connection signalled.");
			latch.countDown();
			// A waiter that already held the old latch has been released; later calls to
			// awaitConnection block on this new one.
			latch = new CountDownLatch(1);
		}

		public final boolean awaitConnection(long timeoutMillis) {
			try {
				LOG.debug("Waiting for connection.");
				// True only if signalConnected counted down this latch before the timeout; false
				// means the wait timed out.
				boolean success = latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
				LOG.debug(success ? "Connection was reestablished in time." : "Connection timed out.");
				return success;
			} catch (InterruptedException unused) {
				LOG.debug("Waiting for connection was interrupted.");
				// Ignore exception
			}
			return false;
		}
	}

	/**
	 * Reads the device image and then the filtered properties into the result configuration.
	 * readProperties collects properties that earlier interrupted attempts reported as completed,
	 * so a resumed read fetches only the remainder.
	 */
	public final class ReadOperation extends OperationExecutor.Operation {
		private final MpTunnelDevice deviceCom;
		private final DevicePropertyFilter readFilter;
		private final AssistantEventLogEntry.EventId eventType;
		private final List<DeviceProperty> readProperties;

		public ReadOperation(DevicePropertyFilter readPropertyFilter) {
			readFilter = readPropertyFilter;
			readProperties = new ArrayList<>();
			deviceCom = DeviceComImpl.this.nfcDeviceCom;
			eventType = EventId.NFC_READ;
		}

		@Override // ch.evvarix.nfcapp.devcom.impl.OperationExecutor.Operation
		public void execute(OperationExecutor.Operation newOperation) throws ConnectionRecoveryException {
			if (!(newOperation instanceof ReadOperation)) {
				throw new ConnectionRecoveryException("Operation can not be resumed", RecoveryAction.MUST_RESTART);
			} else if (!filtersAgree(((ReadOperation) newOperation).readFilter, readFilter)) {
				throw new ConnectionRecoveryException("Operation with differing property filter can not be resumed", RecoveryAction.MUST_RESTART);
			}
		}

		@Override // ch.evvarix.nfcapp.devcom.impl.OperationExecutor.Operation
		protected EventId getLogEventType() {
			return eventType;
		}

		@Override // ch.evvarix.nfcapp.devcom.impl.OperationExecutor.Operation
		public MpTunnelDevice getStateMachine() {
			return deviceCom;
		}

		@Override // ch.evvarix.nfcapp.devcom.impl.OperationExecutor.Operation
		public void onError(ConnectionException exception) {
			handleError(exception);
		}

		@Override // ch.evvarix.nfcapp.devcom.impl.OperationExecutor.Operation
		public void initialize(DeviceState deviceState) throws ConnectionException {
			// Posts the new device state to state listeners and forgets partial progress, so a
			// restarted read fetches every property again.
			super.initialize(deviceState);
			DeviceComImpl.this.notifyDeviceStateListeners(deviceState);
			readProperties.clear();
		}

		@Override // ch.evvarix.nfcapp.devcom.impl.OperationExecutor.Operation
		public ArrayList<Function1<Long, Unit>> getSteps() {
			// Both values come from initialize(); the step classes below capture them, so the list
			// is tied to one initialization.
			Configuration configuration = getResultConfiguration();
			if (configuration == null) {
				throw new IllegalStateException("resultConfiguration was not initialized. initialize() must be called before getSteps(). ".toString());
			}
			DeviceState deviceState = getDeviceState();
			if (deviceState == null) {
				throw new IllegalStateException("Required value was null.".toString());
			}

			ArrayList<Function1<Long, Unit>> list = new ArrayList<>();

			final class ReadDeviceStep extends Lambda<Unit> implements Function1<Long, Unit> {
				ReadDeviceStep() {
					super(1);
				}

				@Override // kotlin.jvm.functions.Function1
				public Unit invoke(Long l) {
					step(l.longValue());
					return Unit.INSTANCE;
				}

				public final void step(long elapsedMillis) {
					ReadOperation.this.getStateMachine().readDevice(configuration, deviceState, readFilter);
				}
			}
			list.add(new ReadDeviceStep());

			final class ReadConfigurationStep extends Lambda<Unit> implements Function1<Long, Unit> {
				ReadConfigurationStep() {
					super(1);
				}

				@Override // kotlin.jvm.functions.Function1
				public Unit invoke(Long l) {
					step(l.longValue());
					return Unit.INSTANCE;
				}

				public final void step(long elapsedMillis) {
					try {
						try {
							mayThrow(PartialProfileException.class);
							// The first count is what remains: with 10 profile properties and 4
							// already read this logs "Reading 6 properties out of 10".
							LOG.debug("Reading %d properties out of %d", Integer.valueOf(configuration.getDeviceProfile().getProperties().size() - readProperties.size()), Integer.valueOf(configuration.getDeviceProfile().getProperties().size()));
							// Reads properties that pass the caller's filter and were not
							// completed by an earlier attempt.
							ReadOperation.this.getStateMachine().readFromMpTunnel(configuration, new DevicePropertyFilter() {
								@Override // ch.evvarix.nfcapp.profile.DevicePropertyFilter
								public final boolean includes(DeviceProperty property) {
									return readFilter.includes(property) && !readProperties.contains(property);
								}
							}, deviceState);
						} catch (PartialProfileException e) {
							// Completed properties are recorded before rethrowing so the next
							// attempt skips them; the exception still reaches the executor.
							readProperties.addAll(e.getCompletedProperties());
							throw e;
						}
					} catch (Throwable t) {
						throw sneakyThrow(t);
					}
				}
			}
			list.add(new ReadConfigurationStep());

			final class ReadCompleteStep extends Lambda<Unit> implements Function1<Long, Unit> {
				ReadCompleteStep() {
					super(1);
				}

				@Override // kotlin.jvm.functions.Function1
				public Unit invoke(Long l) {
					step(l.longValue());
					return Unit.INSTANCE;
				}

				public final void step(long elapsedMillis) {
					// isResumable() gates logSuccess here just as it gates logFailure in
					// executeWithRetries.
					DeviceComImpl.this.notifyReadListeners(configuration);
					if (ReadOperation.this.isResumable()) {
						ReadOperation.this.logSuccess(DeviceComImpl.this.eventLogHandler, elapsedMillis);
					}
				}
			}
			list.add(new ReadCompleteStep());
			return list;
		}

		/**
		 * Maps a remedy to a recovery action: wrong serial number, device type or power state
		 * restart the operation; TRY_AGAIN retries silently; every other remedy, including null,
		 * informs the user. It always throws, so the Void result is never returned.
		 */
		public Void handleError(ConnectionException exception) {
			try {
				ConnectionException.ConnectionRemedy remedy = exception.getRemedy();
				if (remedy != null) {
					switch (remedy) {
						case WRONG_SERIAL_NUMBER:
						case WRONG_DEVICE_TYPE:
						case WRONG_POWER_STATE:
							throw new ConnectionRecoveryException(exception, RecoveryAction.MUST_RESTART);
						case TRY_AGAIN:
							throw new ConnectionRecoveryException(exception, RecoveryAction.CAN_RETRY_SILENTLY);
						case WRITE_STOPPED_ON_CLOSE_NFC_CONNECTION_FLAG:
						case NOT_ALL_VALUES_WRITTEN:
						case EEPROM_UNINITIALIZED:
						case BLE_COMMUNICATION_ERROR:
						case TURN_POWER_ON:
						case PROFILE_MISMATCH:
						case UNSUPPORTED_TAG:
							break;
						default:
							break;
					}
				}
				throw new ConnectionRecoveryException(exception, RecoveryAction.MUST_INFORM_USER);
			} catch (Throwable t) {
				throw sneakyThrow(t);
			}
		}
	}

	/**
	 * Writes the filtered properties of configToWrite, optionally stops the connection for the NFC
	 * silence flag, and optionally reads back properties under readBackFilter. failedProperties
	 * and failedReadBackProperties hold properties that interrupted attempts reported as
	 * completed, which later attempts skip.
	 */
	public final class WriteOperation extends OperationExecutor.Operation {
		private final Configuration configToWrite;
		private final boolean forceSettings;
		private final DevicePropertyFilter readBackFilter;
		private final DevicePropertyFilter writeFilter;
		private final MpTunnelDevice deviceCom;
		private final AssistantEventLogEntry.EventId eventType;
		private final Collection<DeviceProperty> properties;
		private List<DeviceProperty> failedProperties;
		private List<DeviceProperty> failedReadBackProperties;

		public WriteOperation(Configuration configToWrite, boolean forceSettings, DevicePropertyFilter propertyFilterForWrite, DevicePropertyFilter propertyFilterForReadback) {
			this.configToWrite = configToWrite;
			this.forceSettings = forceSettings;
			writeFilter = propertyFilterForWrite;
			readBackFilter = propertyFilterForReadback;
			// The whole profile of configToWrite; used for log counts, the silence-flag check and
			// the read-back check.
			Collection<DeviceProperty> properties = configToWrite.getDeviceProfile().getProperties();
			this.properties = properties;
			failedProperties = new ArrayList<>();
			failedReadBackProperties = new ArrayList<>();
			deviceCom = DeviceComImpl.this.nfcDeviceCom;
			eventType = EventId.NFC_WRITE;
		}

		@Override // ch.evvarix.nfcapp.devcom.impl.OperationExecutor.Operation
		public List<Function1<Long, Unit>> getSteps() {
			Configuration resultConfiguration = getResultConfiguration();
			if (resultConfiguration == null) {
				throw new IllegalStateException("resultConfiguration was not initialized. initialize() must be called before getSteps(). ".toString());
			}
			DeviceState deviceState = getDeviceState();
			if (deviceState == null) {
				throw new IllegalStateException("Required value was null.".toString());
			}

			ArrayList<Function1<Long, Unit>> list = new ArrayList<>();

			final class PreWriteStep extends Lambda<Unit> implements Function1<Long, Unit> {
				PreWriteStep() {
					super(1);
				}

				@Override // kotlin.jvm.functions.Function1
				public Unit invoke(Long l) {
					step(l.longValue());
					return Unit.INSTANCE;
				}

				public final void step(long elapsedMillis) {
					// Skipped when the device state already carries a config, and when the EEPROM
					// CRC is INVALID.
					if (deviceState.getConfig() == null && DeviceState.EepromCrcState.INVALID != deviceState.getEepromCrcState()) {
						WriteOperation.this.getStateMachine().readDevice(resultConfiguration, deviceState, writeFilter);
					}

					// The write filter's values go onto the device image just read, so only changed
					// properties are written and values the device changed itself stay. With an
					// INVALID CRC nothing was read, and the whole configuration is written.
					Configuration written = configToWrite;
					if (DeviceState.EepromCrcState.INVALID != deviceState.getEepromCrcState()) {
						// A copy, so resultConfiguration keeps the device image while the merged
						// values go into the written configuration.
						written = resultConfiguration.copy();
						// Properties whose value in configToWrite is null keep the device value
						// instead of being overwritten.
						for (DeviceProperty property : Iterables.filter(properties, (property) -> writeFilter.includes(property) && configToWrite.getValue(property) != null)) {
							written.setPropertyValue(property, configToWrite.getValue(property), DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED);
						}
					}
					WriteOperation.this.getStateMachine().writeConfiguration(resultConfiguration, written);
				}
			}
			list.add(new PreWriteStep());

			final class WriteConfigurationStep extends Lambda<Unit> implements Function1<Long, Unit> {
				WriteConfigurationStep() {
					super(1);
				}

				@Override // kotlin.jvm.functions.Function1
				public Unit invoke(Long l) {
					step(l.longValue());
					return Unit.INSTANCE;
				}

				public final void step(long elapsedMillis) {
					try {
						try {
							mayThrow(PartialProfileException.class);
							// With 12 profile properties and 5 completed earlier this logs
							// "Writing 7 properties out of 12".
							LOG.debug("Writing %d properties out of %d", properties.size() - failedProperties.size(), properties.size());
							// Writes from configToWrite itself through a filter that also excludes
							// properties an earlier attempt completed.
							WriteOperation.this.getStateMachine().writeToMpTunnel(configToWrite, new DevicePropertyFilter() {
								@Override // ch.evvarix.nfcapp.profile.DevicePropertyFilter
								public final boolean includes(DeviceProperty property) {
									return writeFilter.includes(property) && !kotlin.collections.CollectionsKt.contains(failedProperties, property);
								}
							}, deviceState);

							LOG.debug("Successfully wrote configuration: " + configToWrite);
						} catch (PartialProfileException e) {
							failedProperties.addAll(e.getCompletedProperties());
							// When the write stopped for the silence flag, the tag is closed and
							// given 2 s before the exception propagates; handleError maps this
							// remedy to MUST_INFORM_USER.
							if (e.getRemedy() == ConnectionException.ConnectionRemedy.WRITE_STOPPED_ON_CLOSE_NFC_CONNECTION_FLAG) {
								WriteOperation.this.closeConnectionAndSettle();
							}
							throw e;
						}
					} catch (Throwable t) {
						throw sneakyThrow(t);
					}
				}
			}
			list.add(new WriteConfigurationStep());

			// The connection is closed after writing when the silence flag is set and a written value matches its trigger value.
			MetaData data = configToWrite.getMetaData();
			// True only if metadata exists, the configuration is not complete, the silence feature
			// is present and some written property equals its trigger value. The equality check
			// uses BigDecimal.equals, which also compares scale: a value of 1 matches trigger 1,
			// but 1.00 does not.
			boolean silenceAfterWrite = data != null && !configToWrite.isComplete()
					&& configToWrite.getMetaData().hasDeviceFeature(ConfigurationFlag.NFC_SILENCE_FLAG)
					&& Iterables.any(properties, (property) -> writeFilter.includes(property) && property.getNfcChipSilenceTriggerValue() != null && Intrinsics.areEqual(configToWrite.getValue(property), new BigDecimal(property.getNfcChipSilenceTriggerValue().intValue())));

			if (silenceAfterWrite) {
				final class SilenceFlagStep extends Lambda<Unit> implements Function1<Long, Unit> {
					SilenceFlagStep() {
						super(1);
					}

					@Override // kotlin.jvm.functions.Function1
					public Unit invoke(Long l) {
						step(l.longValue());
						return Unit.INSTANCE;
					}

					public final void step(long elapsedMillis) {
						try {
							LOG.debug("Setting NFC silence flag on device and closing NFC connection after writing property with value matching nfcChipSilenceTriggerValue");
							WriteOperation.this.getStateMachine().disconnect();
							WriteOperation.this.closeConnectionAndSettle();
							// The step always ends by throwing, so the read-back and success-log
							// steps after it never run in this attempt.
							throw new PartialProfileException(null, failedProperties, ConnectionException.ConnectionRemedy.WRITE_STOPPED_ON_CLOSE_NFC_CONNECTION_FLAG);
						} catch (Throwable t) {
							throw sneakyThrow(t);
						}
					}
				}
				list.add(new SilenceFlagStep());
			}
			// Read-back steps are added only when at least one profile property passes
			// readBackFilter.
			if (Iterables.any(properties, (property) -> readBackFilter.includes(property))) {
				final class ApplyWrittenFilterStep extends Lambda<Unit> implements Function1<Long, Unit> {
					ApplyWrittenFilterStep() {
						super(1);
					}

					@Override // kotlin.jvm.functions.Function1
					public Unit invoke(Long l) {
						step(l.longValue());
						return Unit.INSTANCE;
					}

					public final void step(long elapsedMillis) {
						// Properties outside the read-back filter take their written values with
						// dirty flags cleared; the read-back properties are then refreshed from
						// the device.
						clearDirtyFlags(readBackFilter, configToWrite, resultConfiguration);
						WriteOperation.this.getStateMachine().readDevice(resultConfiguration, deviceState, readBackFilter);
					}
				}
				list.add(new ApplyWrittenFilterStep());

				final class ReadBackStep extends Lambda<Unit> implements Function1<Long, Unit> {
					ReadBackStep() {
						super(1);
					}

					@Override // kotlin.jvm.functions.Function1
					public Unit invoke(Long l) {
						step(l.longValue());
						return Unit.INSTANCE;
					}

					public final void step(long elapsedMillis) {
						try {
							try {
								mayThrow(PartialProfileException.class);
								DevicePropertyFilter filter = new DevicePropertyFilter() {
									@Override // ch.evvarix.nfcapp.profile.DevicePropertyFilter
									public final boolean includes(DeviceProperty property) {
										// Skips properties already read back by an interrupted
										// attempt.
										return readBackFilter.includes(property) && !failedReadBackProperties.contains(property);
									}
								};
								// The two counts walk the profile twice, so they are computed only
								// when logging is enabled.
								if (LOG.isLoggable()) {
									int writeCount = FluentIterable.from(properties).filter((property) -> readBackFilter.includes(property)).size();
									int readCount = FluentIterable.from(properties).filter(new IncludedPredicate(filter)).size();
									LOG.debug("Reading %d properties out of %d", readCount, writeCount);
								}

								WriteOperation.this.getStateMachine().readFromMpTunnel(resultConfiguration, filter, deviceState);
							} catch (PartialProfileException e) {
								// Records completed read-back properties so the next attempt
								// resumes after them.
								failedReadBackProperties.addAll(e.getCompletedProperties());
								throw e;
							}
						} catch (Throwable t) {
							throw sneakyThrow(t);
						}
					}
				}
				list.add(new ReadBackStep());

				final class NotifyReadStep extends Lambda<Unit> implements Function1<Long, Unit> {
					NotifyReadStep() {
						super(1);
					}

					@Override // kotlin.jvm.functions.Function1
					public Unit invoke(Long l) {
						step(l.longValue());
						return Unit.INSTANCE;
					}

					public final void step(long elapsedMillis) {
						// Read listeners receive the result configuration only after the read-back
						// succeeded.
						DeviceComImpl.this.notifyReadListeners(resultConfiguration);
					}
				}
				list.add(new NotifyReadStep());
			}
			// Decided once when the steps are built, not when the last step runs.
			if (isResumable()) {
				final class LogSuccessStep extends Lambda<Unit> implements Function1<Long, Unit> {
					LogSuccessStep() {
						super(1);
					}

					@Override // kotlin.jvm.functions.Function1
					public Unit invoke(Long l) {
						step(l.longValue());
						return Unit.INSTANCE;
					}

					public final void step(long elapsedMillis) {
						WriteOperation.this.logSuccess(DeviceComImpl.this.eventLogHandler, elapsedMillis);
					}
				}
				list.add(new LogSuccessStep());
			}
			return list;
		}

		/**
		 * NOT_ALL_VALUES_WRITTEN and TRY_AGAIN retry silently; every other remedy, including null
		 * and the wrong serial, device type or power state cases, informs the user. No remedy
		 * leads to MUST_RESTART here, unlike ReadOperation. It always throws.
		 */
		public Void handleError(ConnectionException exception) {
			try {
				ConnectionException.ConnectionRemedy remedy = exception.getRemedy();
				if (remedy != null) {
					switch (remedy) {
						case NOT_ALL_VALUES_WRITTEN:
							throw new ConnectionRecoveryException(exception, RecoveryAction.CAN_RETRY_SILENTLY);
						case WRITE_STOPPED_ON_CLOSE_NFC_CONNECTION_FLAG:
						case EEPROM_UNINITIALIZED:
							break;
						case BLE_COMMUNICATION_ERROR:
						case TURN_POWER_ON:
						case PROFILE_MISMATCH:
						case UNSUPPORTED_TAG:
						case WRONG_DEVICE_TYPE:
						case WRONG_SERIAL_NUMBER:
						case WRONG_POWER_STATE:
							break;
						case TRY_AGAIN:
							throw new ConnectionRecoveryException(exception, RecoveryAction.CAN_RETRY_SILENTLY);
						default:
							break;
					}
				}

				throw new ConnectionRecoveryException(exception, RecoveryAction.MUST_INFORM_USER);
			} catch (Throwable t) {
				throw sneakyThrow(t);
			}
		}

		@Override // ch.evvarix.nfcapp.devcom.impl.OperationExecutor.Operation
		public void execute(OperationExecutor.Operation newOperation) throws ConnectionRecoveryException {
			if (!(newOperation instanceof WriteOperation)) {
				throw new ConnectionRecoveryException("Operation can not be resumed", RecoveryAction.MUST_RESTART);
			}

			WriteOperation other = (WriteOperation) newOperation;
			boolean sameWriteFilter = filtersAgree(other.writeFilter, writeFilter);
			boolean sameReadbackFilter = filtersAgree(other.readBackFilter, readBackFilter);

			if (!sameWriteFilter || !sameReadbackFilter) {
				throw new ConnectionRecoveryException(String.format("Operation can not be resumed with different %s", (!sameWriteFilter ? "writeFilter " : "") + (!sameReadbackFilter ? "readBackFilter" : "")), RecoveryAction.MUST_RESTART);
			} else if (other.forceSettings != forceSettings) {
				throw new ConnectionRecoveryException("Operation can not be resumed, force settings have changed. ", RecoveryAction.MUST_RESTART);
			} else if (other.configToWrite != configToWrite) {
				throw new ConnectionRecoveryException("Operation can not be resumed, different instance of configToWrite. ", RecoveryAction.MUST_RESTART);
			}
		}

		@Override // ch.evvarix.nfcapp.devcom.impl.OperationExecutor.Operation
		public void onDeviceState(DeviceState deviceState) throws ConnectionException {
			if (forceSettings) {
				DeviceProfile deviceProfile = configToWrite.getDeviceProfile();
				if (deviceProfile.getDataVersion() != deviceState.getDeviceVersion().getThird() || deviceProfile.getHeaderVersion() != deviceState.getDeviceVersion().getSecond()) {
					throw new ConnectionException.WrongDeviceTypeException("DDV: " + deviceProfile.getDataVersion() + " DHV " + deviceProfile.getHeaderVersion(), "DDV: " + deviceState.getDeviceVersion().getThird() + " DHV " + deviceState.getDeviceVersion().getSecond());
				}
			} else {
				if (!Intrinsics.areEqual(configToWrite.getSerialNumber(), deviceState.getSerialNumber())) {
					// A device without a serial number is reported as "-" in the exception.
					Optional<SerialNumber> fromNullable = Optional.fromNullable(deviceState.getSerialNumber());
					throw new ConnectionException.WrongSerialNumberException(configToWrite.getSerialNumber().toShortString(), (String) fromNullable.transform(SerialNumberToString.INSTANCE).or("-"));
				}
			}
			if (deviceState.getDeviceType().isAccessible() != configToWrite.isComplete()) {
				throw new ConnectionException("Power state does not match", ConnectionException.ConnectionRemedy.WRONG_POWER_STATE);
			}
		}

		@Override // ch.evvarix.nfcapp.devcom.impl.OperationExecutor.Operation
		public void onError(ConnectionException exception) {
			handleError(exception);
		}

		@Override // ch.evvarix.nfcapp.devcom.impl.OperationExecutor.Operation
		public void initialize(DeviceState deviceState) throws ConnectionException {
			super.initialize(deviceState);
			// Clears progress from interrupted attempts so a restarted write covers every filtered
			// property again.
			failedProperties.clear();
			failedReadBackProperties.clear();
		}

		@Override // ch.evvarix.nfcapp.devcom.impl.OperationExecutor.Operation
		protected Configuration getLastConfiguration() {
			return configToWrite;
		}

		@Override // ch.evvarix.nfcapp.devcom.impl.OperationExecutor.Operation
		protected Configuration getCurrentConfiguration() {
			return configToWrite;
		}

		@Override // ch.evvarix.nfcapp.devcom.impl.OperationExecutor.Operation
		protected EventId getLogEventType() {
			return eventType;
		}

		@Override // ch.evvarix.nfcapp.devcom.impl.OperationExecutor.Operation
		public MpTunnelDevice getStateMachine() {
			return deviceCom;
		}

		/**
		 * For every profile property the filter excludes, copies the written value into the
		 * read-back configuration, clearing its dirty flag if it was set.
		 */
		private final void clearDirtyFlags(DevicePropertyFilter filter, Configuration writtenConfiguration, Configuration readBackConfiguration) {
			for (DeviceProperty property : Iterables.filter(writtenConfiguration.getDeviceProfile().getProperties(), new NotIncludedPredicate<>(filter))) {
				readBackConfiguration.setPropertyValue(property, writtenConfiguration.getValue(property), DirtyFlagMode.CLEAR_DIRTY_FLAG_IF_SET);
			}
		}

		/**
		 * Blocks the calling thread for 2000 ms after closing the current tag; IOException and
		 * InterruptedException escape unchecked through sneakyThrow.
		 */
		public final void closeConnectionAndSettle() {
			try {
				LOG.debug("Closing NFC connection");
				DeviceComImpl.this.nfcTag.close();
				LOG.debug("Sleeping for 2000 ms to let target device settle");
				Thread.sleep(2000L);
			} catch (Throwable t) {
				throw sneakyThrow(t);
			}
		}
	}

	/**
	 * Posted to the main looper, so state listeners run after this call returns and on the main
	 * thread.
	 */
	private final void notifyDeviceStateListeners(DeviceState deviceState) {
		mainHandler.post(new Runnable() {
			@Override // java.lang.Runnable
			public final void run() {
				int notifiedListeners = notifyStateListenersCount(deviceState);
				LOG.debug("notified " + notifiedListeners + " DeviceStateListeners");
			}
		});
	}

	/**
	 * Synchronized like the notify methods, so a registration change never runs during a
	 * notification pass on another thread.
	 */
	private final synchronized boolean addToStateListeners(DeviceStateListener listener) {
		return stateListeners.add(listener);
	}

	private final synchronized boolean removeFromStateListeners(DeviceStateListener listener) {
		return stateListeners.remove(listener);
	}

	private final synchronized boolean addToConnectionListeners(ConnectionListener listener) {
		return connectionListeners.add(listener);
	}

	private final synchronized boolean removeFromConnectionListeners(ConnectionListener listener) {
		return connectionListeners.remove(listener);
	}

	private final synchronized int notifyConnectionListenersCount(ConnectionListener.ConnectionEvent connectionState, DeviceConnectionHolder deviceConnectionHolder) {
		// Listeners are called while the instance lock is held; the returned count only feeds the
		// debug log.
		Set<ConnectionListener> listenerArray = kotlin.collections.CollectionsKt.toSet(connectionListeners);
		for (ConnectionListener listener : listenerArray) {
			switch (connectionState) {
				case NEW_CONNECTION_DETECTED:
					listener.onTryingToReconnect(deviceConnectionHolder);
					break;
				case TRYING_TO_RECONNECT:
					listener.onNewConnection(deviceConnectionHolder);
					break;
				case DID_RECONNECT:
					listener.onDidReconnect(deviceConnectionHolder);
					break;
				default:
					break;
			}
		}

		return listenerArray.size();
	}

	private final synchronized int notifyReadListenersCount(Configuration config) {
		Set<ConfigListener> listenerArray = kotlin.collections.CollectionsKt.toSet(readListeners);
		for (ConfigListener listener : listenerArray) {
			listener.apply(config);
		}
		return listenerArray.size();
	}

	private final synchronized int notifyStateListenersCount(DeviceState deviceState) {
		Set<DeviceStateListener> listenerArray = kotlin.collections.CollectionsKt.toSet(stateListeners);
		for (DeviceStateListener listener : listenerArray) {
			listener.onDeviceStateChanged(deviceState);
		}
		return listenerArray.size();
	}

	private final void notifyConnectionEvent(ConnectionListener.ConnectionEvent connectionState) {
		mainHandler.post(new Runnable() {
			@Override // java.lang.Runnable
			public final void run() {
				// A new DeviceConnectionHolder wrapping this instance is created for each posted
				// event.
				int notifiedListeners = notifyConnectionListenersCount(connectionState, new DeviceConnectionHolder(DeviceComImpl.this));
				LOG.debug("notified " + notifiedListeners + " ConnectionListeners");
			}
		});
	}

	private final void notifyReadListeners(Configuration config) {
		mainHandler.post(new Runnable() {
			@Override // java.lang.Runnable
			public final void run() {
				int notifiedListeners = notifyReadListenersCount(config);
				LOG.debug("notified " + notifiedListeners + " ReadListeners");
			}
		});
	}

	public void addConnectionListener(ConnectionListener listener) {
		addToConnectionListeners(listener);
		LOG.debug("registered ConnectionListener: " + listener.getClass().getSimpleName());
	}

	@Override // ch.evvarix.nfcapp.assistantlog.NfcConnection
	public void connect() {
		nfcDeviceCom.clearCachedState();
	}

	@Override // ch.evvarix.nfcapp.assistantlog.NfcConnection
	public void writeConfig(Configuration configToWrite, boolean forceSettings, DevicePropertyFilter propertyFilterForWrite, CloudEventLoggingSettings cloudEventLoggingSettings) {
		// writeConfig supplies NO_PROPERTIES as the read-back filter and discards the
		// configuration returned by executeOperation.
		DevicePropertyFilter filter = DevicePropertyFilter.NO_PROPERTIES;
		OperationExecutor.Operation operation = new WriteOperation(configToWrite, forceSettings, propertyFilterForWrite, filter);
		operation.setResumeState(cloudEventLoggingSettings);
		executeOperation(operation);
	}

	@Override // ch.evvarix.nfcapp.assistantlog.NfcConnection
	public Configuration readConfig(Configuration configToWrite, boolean forceSettings, DevicePropertyFilter propertyFilterForWrite, DevicePropertyFilter propertyFilterForReadBack, CloudEventLoggingSettings logEventToCloud) {
		// Runs a WriteOperation with the caller's read-back filter and returns the configuration
		// from executeOperation.
		OperationExecutor.Operation operation = new WriteOperation(configToWrite, forceSettings, propertyFilterForWrite, propertyFilterForReadBack);
		operation.setResumeState(logEventToCloud);
		return executeOperation(operation);
	}

	@Override // ch.evvarix.nfcapp.assistantlog.NfcConnection
	public void addStateListener(DeviceStateListener listener) {
		addToStateListeners(listener);
		LOG.debug("registered DeviceStateListener: " + listener.getClass().getSimpleName());
	}

	@Override // ch.evvarix.nfcapp.assistantlog.NfcConnection
	public Configuration readDeviceConfig(DevicePropertyFilter devicePropertyFilter, CloudEventLoggingSettings cloudEventLoggingSettings) {
		OperationExecutor.Operation readOperation = new ReadOperation(devicePropertyFilter);
		readOperation.setResumeState(cloudEventLoggingSettings);
		return executeOperation(readOperation);
	}

	public void removeConnectionListener(ConnectionListener listener) {
		removeFromConnectionListeners(listener);
		LOG.debug("unregistered ConnectionListener: " + listener.getClass().getSimpleName());
	}

	@Override // ch.evvarix.nfcapp.assistantlog.NfcConnection
	public void removeStateListener(DeviceStateListener listener) {
		removeFromStateListeners(listener);
		LOG.debug("unregistered DeviceStateListener: " + listener.getClass().getSimpleName());
	}

	/**
	 * An IllegalArgumentException from the resolver is logged and reported as false instead of
	 * propagating.
	 */
	public boolean connectFromIntent(Intent parameters) {
		try {
			TagConnection tag = tagFactory.resolveTunnel(parameters);
			return onTagDiscovered(tag);
		} catch (IllegalArgumentException e) {
			LOG.info("Could not connect to tag (%s)", e.getMessage());
			return false;
		}
	}

	/**
	 * Handles a discovered tag. With no operation running, it connects and announces
	 * NEW_CONNECTION_DETECTED. During an operation on the same tag, it reconnects and wakes the
	 * retry loop. During an operation on a different tag, it ignores the tag. An IOException while
	 * connecting also returns false.
	 */
	public boolean onTagDiscovered(TagConnection nfcTag) {
		boolean sameTag = this.nfcTag.isSameTag(nfcTag);
		// Read before any change, so an operation that ends during this call still counts as
		// ongoing.
		boolean stillValid = operationOngoing.get();

		try {
			if (this.nfcTag.isConnected()) {
				if (this.nfcTag.isNullTag()) {
					LOG.debug("current vav compact tag is already connected!");
					return true;
				}
			}
			// Compares by reference, while sameTag uses isSameTag, so a new object for the same
			// tag still closes the old connection.
			if (this.nfcTag != nfcTag) {
				if (this.nfcTag.isConnected()) {
					closeTag(this.nfcTag);
				}
			}
			if (!stillValid) {
				establishConnection(nfcTag, sameTag);
				notifyConnectionEvent(ConnectionListener.ConnectionEvent.NEW_CONNECTION_DETECTED);
				return true;
			} else if (stillValid && sameTag) {
				DeviceComImpl deviceComImpl = this;
				deviceComImpl.establishConnection(nfcTag, sameTag);
				// Signalled only after establishConnection, so the woken retry loop finds
				// isTagConnected() true.
				deviceComImpl.connectionWaiter.signalConnected();
				return true;
			}

			LOG.debug("Connection ignored due to ongoing I/O operation with different tag.");
		} catch (IOException e) {
			LOG.warn("Connecting failed (%s)", ExceptionMessages.describeException(e));
		}

		return false;
	}

	/**
	 * Besides reporting, it closes a tag found disconnected, except the null tag and
	 * BleConverterPeripheral tags.
	 */
	public boolean isTagConnected() {
		boolean connected = nfcTag.isConnected();
		if (!connected) {
			disconnectTag();
		}
		return connected;
	}

	private final void disconnectTag() {
		if (!nfcTag.isNullTag()) {
			if (!(nfcTag instanceof BleConverterPeripheral)) {
				Util.closeQuietly(nfcTag);
			}
		}
	}

	/**
	 * Runs or resumes the operation on the shared executor, waiting up to 10 s for a reconnect
	 * whenever the tag is gone. Silent retries count up to 3. For example, failures at
	 * attemptCount 0 and 1 retry, and a failure at 2 gives 3 and aborts. A reconnect after waiting
	 * resets the count to 0, and MUST_RESTART is honoured once.
	 */
	private final Configuration executeWithRetries(OperationExecutor.Operation newOperation) throws ConnectionException {
		// Thrown if the first wait for a connection times out before any attempt runs.
		ConnectionException exception = new ConnectionException("No NFC connection available", ConnectionException.ConnectionRemedy.TRY_AGAIN);
		boolean restartedOperation = false;
		int attemptCount = 0;

		retryLoop:
		while (attemptCount < 3) {
			boolean connected = isTagConnected();
			if (connected || connectionWaiter.awaitConnection(10000L)) {
				if (!connected) {
					notifyConnectionEvent(ConnectionListener.ConnectionEvent.DID_RECONNECT);
					attemptCount = 0;
				}

				try {
					mayThrow(ConnectionRecoveryException.class);
					LOG.debug("Silent retry %d", attemptCount);
					return operation.resume(newOperation);
				} catch (ConnectionRecoveryException e) {
					// Keeps the underlying ConnectionException, so the exception thrown at the end
					// is the last device error rather than the recovery wrapper.
					exception = e.getCause();

					RecoveryAction recoveryAction = e.getRecoveryAction();
					if (recoveryAction != null) {
						switch (recoveryAction) {
							case MUST_RESTART:
								if (!restartedOperation) {
									LOG.debug("Restarting operation (%s).", e.getMessage());
									restartedOperation = true;
									// A fresh executor around the new operation discards earlier
									// progress; the restart does not count as a silent attempt.
									operation = new OperationExecutor(newOperation);
									continue retryLoop;
								}
								LOG.errorMessage("Operation has already been restarted. Aborting. ");
								break retryLoop;
							case CAN_RETRY_SILENTLY: {
								AppLog.TaggedLogger LOG = DeviceComImpl.LOG;

								LOG.debug("Error in retry %d (%s).", attemptCount, e.getMessage());
								// When canRead() is false, retrying stops after the first silent
								// failure.
								if (++attemptCount < 3 && settings.canRead()) {
									if (!isTagConnected()) {
										notifyConnectionEvent(ConnectionListener.ConnectionEvent.TRYING_TO_RECONNECT);
									}
									continue retryLoop;
								}
								LOG.errorMessage("Operation has been resumed too many times. Aborting retry attempt. ");
								break retryLoop;
							}
							case MUST_INFORM_USER:
								LOG.debug("NFC communication error in retry %d (%s). Aborting retry attempt.", attemptCount, e.getMessage());
								break retryLoop;
							default:
								break;
						}
					}
					LOG.errorMessage("Unknown remedy %s", e.getRecoveryAction());
				}
			} else {
				LOG.debug("Silent retry %d timed out.", attemptCount);
				break;
			}
		}

		// The failure is logged for the operation the executor currently holds, with its elapsed
		// time.
		OperationExecutor.Operation currentOperation = operation.getOperation();
		if (currentOperation != null && currentOperation.isResumable()) {
			currentOperation.logFailure(eventLogHandler, operation.getElapsedMillis(), exception);
		}

		throw exception;
	}

	/**
	 * Allows only one operation at a time. A concurrent call fails in checkState with
	 * IllegalStateException before the inner try, so it leaves the running operation's flag set.
	 * ConnectionException escapes undeclared through sneakyThrow.
	 */
	private final Configuration executeOperation(OperationExecutor.Operation operation) {
		try {
			Preconditions.checkState(operationOngoing.compareAndSet(false, true), "Operation already ongoing.", new Object[0]);
			try {
				mayThrow(TagNotConnectedException.class);
				return executeWithRetries(operation);
			} catch (TagNotConnectedException e) {
				// Closes the tag before rethrowing, unless it is the null tag or a BLE converter
				// peripheral.
				disconnectTag();
				throw e;
			} finally {
				operationOngoing.set(false);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Stores the tag before connecting, so a failed connect still leaves it as the current tag for
	 * later isTagConnected and close calls. The new session is then given to the shared state
	 * machine.
	 */
	private final void establishConnection(TagConnection nfcTag, boolean isReconnect) throws TagIoException, PanasonicException {
		this.nfcTag = nfcTag;
		nfcTag.connect();
		readerWriterProvider.selectTunnel(nfcTag);
		DeviceSession nfcReaderWriter = readerWriterProvider.get();
		nfcReaderWriter.sendCommand(nfcTag);
		MpTunnelDevice nfcDeviceCom = this.nfcDeviceCom;
		nfcDeviceCom.setNfcReaderWriter(nfcReaderWriter);

		LOG.debug("Successfully connected to Tag %s UID: %s (is reconnect: %s).", nfcTag, nfcTag.getTagId(), isReconnect);
	}

	private final void closeTag(Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException e) {
			// A failed close is only logged, so callers continue with the new tag.
			LOG.errorWithException(e, DeviceComImpl.class.getSimpleName(), "Closing of NfcA-Tag failed");
		}
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}
}
