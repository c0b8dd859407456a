/*
 * Writes a Configuration taken from the "data" bundle of the starting intent to a device through
 * the injected WriteConfigurationTask, showing each step as an OperationState on the message
 * screen. onCreate reads the configuration first and switches to the scan screen if it is missing;
 * onResume and onTryingToReconnect then call refreshWritingState, which switches to WRITING,
 * submits the write and starts the progress bar. TransmitCallback receives the result, stops
 * progress and releases the device, then either calls onTransmitSuccess or maps the exception to
 * an error state. Back presses and onStop cancel a running write through transmitFuture.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import ch.evvarix.nfcapp.assistantlog.ConnectionException;
import ch.evvarix.nfcapp.assistantlog.DeviceConnectionHolder;
import ch.evvarix.nfcapp.model.config.BundleData;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;
import ch.evvarix.nfcapp.update.VibrationTask;
import ch.evvarix.nfcapp.update.WriteConfigurationTask;
import ch.ergon.android.util.AppLog;
import ch.ergon.android.util.ExceptionMessages;
import ch.ergon.android.util.task.CommandResult;
import ch.ergon.android.util.task.ResultCallback;

import com.google.common.base.Throwables;
import com.google.common.collect.FluentIterable;
import com.google.common.util.concurrent.ListenableFuture;

import de.trox.flowcheck.R;

import javax.inject.Inject;

public class TransmitActivity extends NfcBaseActivity {

	private static final AppLog.TaggedLogger LOG = new AppLog.TaggedLogger(TransmitActivity.class);
	/**
	 * Future of the current write; cancelTransmit uses it to tell whether a write is still open.
	 */
	private ListenableFuture<CommandResult<Configuration>> transmitFuture;

	/**
	 * Set only by readConfigurationExtra; the write, the progress limit and the debug menu all
	 * read it.
	 */
	private Configuration configuration;

	@Inject
	WriteConfigurationTask transmitter;

	/**
	 * Try to cancel the transmission.
	 *
	 * @return true if the transmission was successfully canceled
	 */
	private boolean cancelTransmit() {
		// Cancels with interruption; true means a write was still open, which lets onBackPressed
		// consume the press.
		if (transmitFuture != null && !transmitFuture.isDone()) {
			transmitFuture.cancel(true);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * An intent for the transmit action, restricted by setPackage to the app's own package.
	 */
	public static Intent newTransmitIntent() {
		return new Intent().setAction("ch.evvarix.nfcapp.ACTION_TRANSMIT")
				.setPackage("de.trox.flowcheck");
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.message_dialog;
	}

	@Override
	protected void registerStates() {
		super.registerStates();
		// The READY screen uses separate message and icon resources per mode and formats its
		// message with the single argument "?".
		getStateManager().registerState(OperationState.READY, new InfoState().setTitles(R.string.transmit_ok_title, R.string.empty).setMessageForMode(R.string.transmit_ok_message, R.string.transmit_ok_message_converter).setMessageArgs("?").setIconForMode(R.drawable.nfc_scan_animation, R.drawable.converter_placement_animation).createState());
	}

	@Override
	protected void addOptionsMenu(Menu menu) {
		// Debug mode swaps the debug menu for the dummy transmit entries, adding the converter
		// entries only when Bluetooth is available.
		if (getPreferences().isDebugModeActive()) {
			removeDebugMenu(menu);
			getMenuInflater().inflate(R.menu.dummy_transmit_menu, menu);
			if (getPreferences().isBluetoothAvailable()) {
				getMenuInflater().inflate(R.menu.dummy_scan_menu_converter, menu);
			}
		}
	}

	/**
	 * Progress is stopped and the device released before re-rendering, whatever state follows.
	 */
	private void onTransmitDone() {
		stopProgress();
		releaseDevice();
		getStateManager().render();
	}

	private void stopProgress() {
		getStateManager().cancelProgress();
	}

	/**
	 * Runs the common cleanup, then always shows the write-failed error.
	 */
	protected void onTransmitFailed() {
		onTransmitDone();
		getStateManager().setState(OperationState.ERROR_WRITE_FAILED);
	}

	/**
	 * Empty in this class, so a successful write only ends progress and re-renders; being
	 * protected, it can be overridden to act on the written configuration.
	 */
	protected void onTransmitSuccess(Configuration configuration) {
	}

	/**
	 * Opens the configuration screen with the configuration bundle and forwards the caller bundle
	 * under the same key; CLEAR_TOP reuses a configuration activity already in the back stack, and
	 * finish removes this screen.
	 */
	protected void openConfiguration(Configuration configuration) {
		Intent intent = new Intent(this, ConfigurationActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("data", configuration.toBundle());
		intent.putExtra("ch.evvarix.nfcapp.ui.activities.TransmitActivity.callerBundle", getIntent().getBundleExtra("ch.evvarix.nfcapp.ui.activities.TransmitActivity.callerBundle"));

		startActivity(intent);
		finish();
	}

	/**
	 * Starts writing unless writing is already in progress or has succeeded.
	 */
	protected void refreshWritingState() {
		DeviceStatus currentState = getStateManager().getCurrentState();
		// This guard stops a resume or reconnect during a running or finished write from starting
		// a second write.
		if (currentState != OperationState.WRITING && getStateManager().getCurrentState() != OperationState.SUCCESS) {
			// WRITING is set before submitting, so an error state from the callback replaces it
			// rather than the other way round.
			getStateManager().setState(OperationState.WRITING);
			startTransmit();
			updateWriteProgress(configuration);
		}
	}

	/**
	 * Transmits the current configuration to the converter.
	 */
	protected void startTransmit() {
		transmitFuture = transmitter.submitWithCallback(configuration, new TransmitCallback());
	}

	protected boolean readConfigurationExtra() {
		Bundle extras = this.getIntent().getExtras();
		// Returns false when the extras or the data bundle are absent; the cast expects the bundle
		// to hold a Configuration.
		if (extras != null) {
			Bundle bundleData = extras.getBundle("data");
			if (bundleData != null) {
				configuration = (Configuration) BundleData.fromBundle(bundleData, this);
				return true;
			}
		}
		return false;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	@Override
	public void onTryingToReconnect(DeviceConnectionHolder connection) {
		refreshWritingState();
	}

	@Override
	public void onBackPressed() {
		// A running write is cancelled first; only a press with nothing to cancel leaves the
		// screen.
		if (!cancelTransmit()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A missing configuration sends the user to scanning; super.onCreate still runs because
		// Android requires it even for an activity that is finishing.
		if (!readConfigurationExtra()) {
			LOG.errorMessage("No configuration in intent present! Close configuration and go to scan activity.");

			startActivity(ScanActivity.createScanIntent());
			finish();
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Base class items come first; the remaining entries are debug items that force a state
		// for preview.
		if (super.onOptionsItemSelected(item)) {
			return true;
		}

		switch (item.getItemId()) {
			case R.id.dummyMenu_showWriteError:
				getStateManager().setState(OperationState.ERROR_WRITE_FAILED);
				return true;
			case R.id.dummyMenu_showWriteError_wrongPowerState:
				getStateManager().setState(OperationState.ERROR_WRITE_WRONG_POWER_STATE);
				return true;
			case R.id.dummyMenu_showWrongDevice:
				// The short form of the configuration's serial number fills the wrong-device
				// message, or an empty string when there is none.
				String message = "";
				if (configuration.getSerialNumber() != null) {
					message = configuration.getSerialNumber()
							.toShortString();
				}
				setStateText(OperationState.ERROR_WRONG_DEVICE, new String[]{message});
				getStateManager().setState(OperationState.ERROR_WRONG_DEVICE);
				return true;
			case R.id.dummyMenu_showReady:
				getStateManager().setState(OperationState.READY);
				return true;
			case R.id.dummyMenu_showWriting:
				getStateManager().setState(OperationState.WRITING);
				updateWriteProgress(configuration);
				return true;
			case R.id.dummyMenu_showConverterPowerSaving:
				getStateManager().setState(OperationState.CONVERTER_POWER_SAVING);
				return true;
			case R.id.dummyMenu_showConverterOff:
				getStateManager().setState(OperationState.CONVERTER_OFF);
				return true;
			case R.id.dummyMenu_showReadBack:
				// Calls the success hook directly, without a write.
				onTransmitSuccess(configuration);
				return true;

		}

		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Order matters: a connected tag starts writing; otherwise, when NFC is enabled in
		// preferences but the connection is down, the converter is shown as off; only after that
		// does power saving reset to READY.
		if (getNfcController().isTagConnected()) {
			refreshWritingState();
		} else if( isPreferenceNfcEnabled() && ! connection.isConnected()) {
			getStateManager().setState(OperationState.CONVERTER_OFF);
		} else if (isPowerSaving()) {
			resetConnection(OperationState.READY);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Stopping the activity abandons a running write.
		cancelTransmit();
	}

	protected void updateWriteProgress(Configuration configuration) {
		// the progress limit is derived from the number of properties that get written
		int progressMax = FluentIterable.from(configuration.getDeviceProfile().getProperties())
				.filter(DevicePropertyFilter.DevicePropertyFilters.configFilter(configuration))
				.size();

		// Matches of the write filter are added on top, so a property passing both filters counts
		// twice; e.g. 4 config matches and 6 write matches give 10 before calculateLimitPowerSave
		// adjusts it for the header version.
		DevicePropertyFilter writeFilter = transmitter.createWriteFilter(configuration);
		progressMax += FluentIterable.from(configuration.getDeviceProfile().getProperties())
				.filter(writeFilter)
				.size();

		progressMax = calculateLimitPowerSave(configuration.getDeviceProfile().getHeaderVersion(), progressMax);

		getStateManager().startProgress(progressMax);
	}

	protected void handleTransmitError(Exception exception) {

		// Logs the failure with its stack trace and vibrates a double pulse before choosing the
		// error screen.
		LOG.warnAndEnableProfiling("Transmit failed (%s): %s", ExceptionMessages.writeFailureMessage(exception), Throwables.getStackTraceAsString(exception));

		getNfcSettings().vibrate(VibrationTask.doublePulsePattern());

		// A WrongDeviceTypeException found by findCause takes precedence over the remedy switch,
		// and its expected type fills the wrong-device message.
		ConnectionException.WrongDeviceTypeException wrongDeviceTypeException = ExceptionMessages.findCause(exception, ConnectionException.WrongDeviceTypeException.class);
		if (wrongDeviceTypeException != null) {
			setStateText(OperationState.ERROR_WRONG_DEVICE, new String[]{wrongDeviceTypeException.getExpectedType()});
			getStateManager().setState(OperationState.ERROR_WRONG_DEVICE);
		} else if (exception instanceof ConnectionException) {
			// Each remedy maps to its own error state, except that a wrong serial number shares
			// the wrong-device screen; remedies not listed fall back to write failed.
			switch (((ConnectionException) exception).getRemedy()) {
				case TURN_POWER_ON:
					getStateManager().setState(OperationState.ERROR_POWER_ON);
					break;
				case WRONG_DEVICE_TYPE:
				case WRONG_SERIAL_NUMBER:
					if (exception instanceof ConnectionException.WrongDeviceTypeException) {
						setStateText(OperationState.ERROR_WRONG_DEVICE, new String[]{((ConnectionException.WrongDeviceTypeException) exception).getExpectedType()});
					}
					getStateManager().setState(OperationState.ERROR_WRONG_DEVICE);
					break;
				case PROFILE_MISMATCH:
					getStateManager().setState(OperationState.ERROR_PROFILE_MISMATCH);
					break;
				case UNSUPPORTED_TAG:
					getStateManager().setState(OperationState.ERROR_UNSUPPORTED_TAG);
					break;
				case WRONG_POWER_STATE:
					getStateManager().setState(OperationState.ERROR_WRONG_POWER_STATE);
					break;
				case NOT_ALL_VALUES_WRITTEN:
					// The exception message becomes the argument of the values-not-set message
					// before that state is shown.
					getStateManager().getState(OperationState.ERROR_VALUES_NOT_SET).setMessageArgs(exception.getMessage());
					getStateManager().setState(OperationState.ERROR_VALUES_NOT_SET);
					break;
				default:
					getStateManager().setState(OperationState.ERROR_WRITE_FAILED);
					break;
			}
		} else {
			// Any exception that is not a ConnectionException shows the generic write failure.
			getStateManager().setState(OperationState.ERROR_WRITE_FAILED);
		}
	}

	/**
	 * Bridges the write task's callbacks to the activity.
	 */
	private class TransmitCallback extends ResultCallback.SimpleResultCallback<Configuration> {
		@Override
		public void onCancelled() {
			onTransmitFailed();
		}

		@Override
		public void onResult(CommandResult<Configuration> result) {
			// Cleanup runs before the outcome is handled, so the state set by handleTransmitError
			// is the last one rendered.
			onTransmitDone();

			if (result.isFailure()) {
				handleTransmitError(result.getException());
			} else {
				onTransmitSuccess(result.getValue());
			}
		}
	}
}
