package ch.evvarix.nfcapp.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Spinner;
import android.widget.TextView;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.assistantlog.ConnectionException;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.config.MetaData;
import ch.evvarix.nfcapp.model.ui.UiProfile;
import ch.evvarix.nfcapp.update.VibrationTask;
import ch.ergon.android.util.AppLog;
import ch.ergon.android.util.ExceptionMessages;
import ch.ergon.android.util.binding.Binder;
import ch.ergon.android.util.binding.ValueChangeEvent;
import ch.ergon.android.util.binding.editor.SwitchableEditor;
import ch.ergon.android.util.ui.ViewUtils;

import com.google.common.base.Throwables;

import de.trox.flowcheck.R;

/**
 * Base configuration activity.
 */
public abstract class BaseConfigurationActivity extends NfcBaseActivity {

	private static final AppLog.TaggedLogger log = new AppLog.TaggedLogger(BaseConfigurationActivity.class);

    /**
     * dagger.Lazy creates the model on first get and returns that same instance afterwards; it
     * must be injected before onCreate runs.
     */
    dagger.Lazy<ConfigurationUi> modelProvider;
    /**
     * Starts true, so only showMessageView can switch the views first.
     */
    private boolean configurationShown = true;
    /**
     * Set only in onCreate, when the configuration is empty; nothing here clears it.
     */
    private boolean needsMetaDataUpdate;
    private View configurationView;
    private View messageView;
	InputMethodManager inputMethodManager;
	private Binder stateHolder;
    private MetaData metaData;


    ApplicationPreferences preferences3;

    /**
     * Shows the configuration view (hides the Status view).
     */
    private void showConfiguration() {
        if (configurationShown) return;

        configurationView.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
        configurationShown = true;
    }

    /**
     * Shows the status view (hides the Configuration view).
     */
    private void showMessageView() {
        if (!configurationShown) return;

        configurationView.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        // The state manager renders when the message view becomes visible.
        getStateManager().render();
        configurationShown = false;
    }

    /**
     * Places the focus in the given editor and shows the keyboard if necessary.
     * If no editor was given, then the current focus is not changed and the keyboard is hidden.
     * @param editor the editor (may be {@code null})
     */
    private void focusEditor(View editor) {
        // The display-to-edit switch is posted even when no editor is given, so stateHolder must
        // already exist.
        applySwitchState(SwitchableEditor.SwitchMode.DISPLAY, SwitchableEditor.SwitchMode.EDIT);
        if (editor != null) {
            if (editor.requestFocus()) {
                // The keyboard opens only if the editor actually took focus.
                inputMethodManager.showSoftInput(editor, InputMethodManager.SHOW_IMPLICIT);
            }
            if (editor instanceof Spinner) {
                // A spinner opens its list right away on the tap.
                editor.performClick();
            }
        } else {
            dismissKeyboard();
        }
    }

    /**
     * Puts the model into edit mode.
     */
    private void clearModel() {
        // The model enters edit mode before the binder is built on it.
        modelProvider.get().enterEditMode();
    }

	/**
     * Creates and configures the state holder.
	 */
	private void setupStateHolder() {
		stateHolder = Binder.create();
        // The model binds first and initialize runs last, after preferences, metadata and this
        // activity are bound.
        modelProvider.get().bindUi(stateHolder);
        stateHolder.bind(preferences3);
        // metaData is whatever applyConfiguration last stored; in onCreate it is still null unless
        // restoreState called applyConfiguration.
        stateHolder.bind(metaData);
        stateHolder.bind(this);
		stateHolder.initialize();
	}

	/**
	 * Called when the back button was clicked.
	 * @param backButton the back button
	 */
	private void onBackClicked(final View backButton) {
		onBackPressed();
	}

	/**
	 * Dismisses the keyboard.
	 */
	private void dismissKeyboard() {
		ViewUtils.hideSoftKeyboard(this);
	}

	/**
	 * Applies the given switch state.
	 * @param fromState expected current state
	 * @param toState new state
	 */
	private void applySwitchState(final SwitchableEditor.SwitchMode fromState, final SwitchableEditor.SwitchMode toState) {
		stateHolder.post(ValueChangeEvent.createChange(this, "SwitchableValue.SwitchState", fromState, toState));
	}

	/**
	 * Releases state.
	 */
	protected void releaseState() {
		stateHolder.clear();
	}

	/**
     * Loads a new UI profile.
     * @param uiProfile the UI profile
     */
    public void loadProfile(final UiProfile uiProfile) {
        getModel().setUiProfile(uiProfile);
		// The old bindings are cleared before the view is reset and a new binder is built, so none
		// from the previous profile remain; focus is then left alone and the keyboard hidden.
		releaseState();
        getModel().resetView();
		setupStateHolder();
		focusEditor(null);
    }

    /**
     * Applies the configuration to the model.
     * @param configuration the configuration
     * @param editedConfiguration the edited configuration (may be {@code null})
     * @param uiProfile the UI profile
     */
    protected void applyConfiguration(final Configuration configuration, final Configuration editedConfiguration, final UiProfile uiProfile) {
		modelProvider.get().loadConfiguration(configuration,editedConfiguration, uiProfile);
        // Metadata follows the edited configuration when there is one, else the original.
        metaData = editedConfiguration == null ? configuration.getMetaData() : editedConfiguration.getMetaData();
    }

    public void showStatus(DeviceStatus status) {
        // Only a ready status shows the configuration; any other status hands the message view to
        // the state manager.
        if (status.isReady()) {
            showConfiguration();
            modelProvider.get().applyUiState(status);
        } else {
            showMessageView();
            getStateManager().setState(status);
        }
    }

    /**
     * Called when a configuration editor was tapped.
     * @param editor the editor that was tapped
     */
    public void editOnTap(final View editor) {
        focusEditor(editor);
    }

    /**
     * Sets the visibility of the App Bar.
     * @param visibility the visibility of the App Bar
     */
    public void setAppBarVisibility(final int visibility) {
        // Installs the back listener on every call, not just once.
        messageView.findViewById(R.id.back_button).setOnClickListener(this::onBackClicked);

        final View appBar = configurationView.findViewById(R.id.app_bar);
        appBar.setVisibility(visibility);
    }

    public void dispatchStatus(final DeviceStatus state, final ConfigurationUiImpl.StateDefinition definition) {
        modelProvider.get().registerStateDefinition(state, definition);
    }

	public void notifyStatus(final DeviceStatus state, final MessageDialogController.DialogState display) {
		getStateManager().registerState(state, display);
	}


    @Override
    public void pause() {
        // The power-saving state is shown before the superclass pauses.
        showStatus(OperationState.CONVERTER_POWER_SAVING);
        super.pause();
    }


    /**
     * Get the currently active view.
     * @return the currently active view
     */
    protected View getActiveView() {
        return configurationShown ? configurationView : messageView;
    }

    /**
     * Returns the model.
     * @return the model
     */
    public ConfigurationUi getModel() {
        return modelProvider.get();
    }

    /**
     * Returns the current configuration (not edited).
     * @return the current configuration (not edited)
     */
    public Configuration getCurrentConfiguration() {
        return modelProvider.get().getInitialConfiguration();
    }

    /**
     * Returns the edited configuration of the model.
     * @return the edited configuration
     */
    public Configuration getEditedConfiguration() {
        return modelProvider.get().getConfiguration();
    }

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setupViews();

        configurationView = findViewById(R.id.configuration);
        messageView = findViewById(R.id.message_dialog);

        // restoreState runs after both views are found and before the model enters edit mode.
        restoreState(savedInstanceState);

        clearModel();
		setupStateHolder();

        if(modelProvider.get().getConfiguration().isEmpty()){
            needsMetaDataUpdate = true;
        }
	}

    @Override
    protected void onDestroy() {
        hideOverlay();
        super.onDestroy();
        // The binder is cleared only after the superclass has finished destroying.
        stateHolder.clear();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume posts the edit switch and hides the keyboard.
		focusEditor(null);
	}

    /**
     * Returns the current status depending on which view is active.
     * @return the current device status
     */
    public DeviceStatus getCurrentStatus() {
        // With the configuration shown this is the selected profile; otherwise the state manager's
        // current state.
        return configurationShown ? modelProvider.get().getSelectedProfile() : getStateManager().getCurrentState();
    }

    /**
     * Restores the instance state of the activity after a re-creation.
     * @param savedState the state to restore
     */
    protected abstract void restoreState(Bundle savedState);

    /**
	 * Returns the title of this activity.
	 * @return the title's string resource id
	 */
	public abstract int getTitleRes();

	@Override
	public void start() {
		// READY is shown before the superclass starts.
		showStatus(OperationState.READY);
		super.start();
	}

	protected void handleCommunicationError(final Exception exception) {
		log.warnAndEnableProfiling("Communication failed (%s): %s", ExceptionMessages.describeException(exception), Throwables.getStackTraceAsString(exception));

		getNfcSettings().vibrate(VibrationTask.doublePulsePattern());
		// Try-again is shown first; the remedies below replace it with a more specific state, and
		// all others keep it.
		showStatus(OperationState.ERROR_TRY_AGAIN);

		if (exception instanceof ConnectionException) {
			final ConnectionException readWriteException = (ConnectionException) exception;
			switch(readWriteException.getRemedy()) {
				case TURN_POWER_ON:
					showStatus(OperationState.ERROR_POWER_ON);
					break;
                case WRONG_DEVICE_TYPE:
                case WRONG_SERIAL_NUMBER:
                {
                    // Only the two exception subtypes get their own state; any other exception
                    // with these remedies keeps try-again.
                    OperationState errorStatus;
                    if (exception instanceof ConnectionException.WrongSerialNumberException) {
                        ConnectionException.WrongDeviceTypeException wrongDeviceException = (ConnectionException.WrongDeviceTypeException) exception;
                        errorStatus = OperationState.ERROR_WRONG_DEVICE;
                        setStateText(errorStatus, new String[]{wrongDeviceException.getExpectedType()});
                    } else if (exception instanceof ConnectionException.WrongDeviceTypeException) {
                        ConnectionException.WrongDeviceTypeException wrongDeviceException = (ConnectionException.WrongDeviceTypeException) exception;
                        errorStatus = OperationState.ERROR_WRONG_TYPE;
                        // The text arguments are the expected type, then the actual type.
                        setStateText(errorStatus, new String[]{wrongDeviceException.getExpectedType(), wrongDeviceException.getActualType()});
                    } else {
                        break;
                    }

                    showStatus(errorStatus);
                    break;
                }
                case PROFILE_MISMATCH:
                    showStatus(OperationState.ERROR_PROFILE_MISMATCH);
                    break;
                case WRONG_POWER_STATE:
                    showStatus(OperationState.ERROR_WRONG_POWER_STATE);
                    break;
                case UNSUPPORTED_TAG:
                    showStatus(OperationState.ERROR_UNSUPPORTED_TAG);
                    break;
				default:
					log.debug("Ignoring ReadWriteException cause on scan failed: %s", readWriteException.getRemedy());
					break;
			}
		}
		// Reached on every path, so the overlay always closes after a communication error.
		hideOverlay();
	}

    /**
     * Configures the layout for the given activity.
     */
    protected abstract void setupViews();

	@Override
    protected int getLayoutResId() {
		return R.layout.activity_configuration_with_message;
	}

    @Override
    protected TextView getOverlayText() {
        // The overlay text is taken from whichever view is active at the time.
        return (TextView) getActiveView().findViewById(R.id.overlay_message_text_view);
    }

    /**
     * Returns {@code true} if the configuration was empty when the activity was created.
     * @return {@code true} if metadata should be updated
     */
	public boolean needsMetaDataUpdate() {
	    return needsMetaDataUpdate;
    }

}
