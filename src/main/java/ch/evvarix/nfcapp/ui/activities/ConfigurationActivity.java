/*
 * Shows a device configuration from the "data" intent extra and lets the user edit it, then hands
 * the edited configuration to TransmitActivity for writing. onCreate loads the configuration, with
 * saved instance state taking precedence, and then builds the binder. After that, value-change
 * events from the UI model update hasChanges, and refreshUi turns that flag into the write button,
 * the email menu entry and the action-bar sync status. onResume rebuilds the binder when the unit
 * preferences changed, syncs expert mode from preferences and enters edit mode. The screen index
 * goes through the saved state or a caller bundle so the same screen is reopened.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Spinner;

import androidx.annotation.Keep;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.assistantlog.DeviceConnectionHolder;
import ch.evvarix.nfcapp.devcom.impl.NfcActivity;
import ch.evvarix.nfcapp.e.SyncState;
import ch.evvarix.nfcapp.model.config.BundleData;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.config.MetaData;
import ch.evvarix.nfcapp.model.config.UiConfiguration;
import ch.evvarix.nfcapp.profile.Unit;
import ch.evvarix.nfcapp.ui.parts.ConfigurationExporter;
import ch.ergon.android.util.AppLog;
import ch.ergon.android.util.binding.Binder;
import ch.ergon.android.util.binding.ValueChangeEvent;
import ch.ergon.android.util.binding.annotation.ValueChange;
import ch.ergon.android.util.binding.editor.SwitchableEditor;
import ch.ergon.android.util.binding.editor.SwitchableEditor.SwitchMode;
import ch.ergon.android.util.ui.ViewUtils;

import com.google.common.collect.Maps;

import dagger.android.AndroidInjection;

import de.trox.flowcheck.R;

import java.util.Map;

/**
 * Class responsible for showing the configuration of a device.
 */
public class ConfigurationActivity extends NfcActivity {

    private static final AppLog.TaggedLogger log = new AppLog.TaggedLogger(ConfigurationActivity.class);

    /**
     * NORMAL versus EXPERT display; kept in step with the preference in onResume.
     */
    enum Mode {
        NORMAL, EXPERT
    }

    ApplicationPreferences preferences4;
    dagger.Lazy<ConfigurationUi> modelProvider;
    InputMethodManager inputMethodManager;

    ConfigurationExporter shareHelper;
    ConfigurableMenuHelper configurableMenuHelper;

    View writeButtonLayout;

    private MetaData metaData;

    /**
     * True when the loaded configuration reports isConnected; then beginEdit only shows a hint and
     * never enters edit mode.
     */
    private boolean readOnly;
    /**
     * Null until onCreateOptionsMenu runs, and refreshUi does nothing while it is null.
     */
    private Menu menu;
    private Mode mode = Mode.NORMAL;
    private Binder binder;
    /**
     * Cached copy of the UI model's hasChanges, refreshed on value changes and cleared by undo.
     */
    private boolean hasChanges = false;
    /**
     * Unit preferences captured in onCreate, compared in onResume to detect changes made while
     * this screen was hidden.
     */
    private Map<? extends Unit.UnitCategory, ? extends Unit> units;

    @Keep
    public static Intent createIntent(Context context, Configuration configuration) {
        // The configuration travels as a bundle under "data", the same key loadConfiguration
        // reads.
        final Intent intent = new Intent(context.getApplicationContext(), ConfigurationActivity.class);
        intent.putExtra("data", configuration.toBundle());
        return intent;
    }

    private void showReadOnlyNotification() {
        if (readOnly) {
            modelProvider.get().showNotification(R.string.notification_read_only_device);
            return;
        }
        modelProvider.get().hideNotification();
    }

    private void startWriteActivity() {
        // Stops connection callbacks to this activity first, so a later reconnect attempt cannot
        // start a second transmit screen.
        getNfcController().removeConnectionListener(this);
        hideKeyboard();
        final Intent intent = TransmitActivity.newTransmitIntent();
        intent.putExtra("data", modelProvider.get().getConfiguration().toBundle());

        // Stores the current screen index so restoreScreenIndex can reopen the same screen when
        // control returns here.
        putScreenIndex(intent);
        startActivity(intent);
    }

    private void setupBinder() {
        binder = Binder.create();
        // The UI model binds first and initialize runs last, so events raised while binding happen
        // before isInitialized and are ignored by onValueChanged; metaData must already be set by
        // loadConfiguration.
        modelProvider.get().bindUi(binder);

        binder.bind(preferences4);
        binder.bind(metaData);
        binder.bind(this);
        binder.initialize();
    }

    private boolean loadConfiguration(Bundle savedInstanceState) {

        Configuration savedConfig = null;
        if (savedInstanceState != null) {
            final Bundle savedConfigBundle = savedInstanceState.getBundle("configuration");
            // A configuration saved across recreation wins over the intent's one for metaData and
            // readOnly, and the model receives both.
            if (savedConfigBundle != null)
                savedConfig = (Configuration) BundleData.fromBundle(savedConfigBundle, this);
        }

        final Intent intent = getIntent();
        // Defaults to false when absent, in which case no profile is built and the model gets
        // null.
        final boolean configurableOption = intent.getBooleanExtra("configurableOption", false);
        final Bundle bundle = intent.getBundleExtra("data");
        if (bundle != null) {
            final Configuration configuration = (Configuration) BundleData.fromBundle(bundle, this);

            if (configurableOption) {
                modelProvider.get().loadConfiguration(
                    configuration,
                    savedConfig,
                    configurableMenuHelper.buildProfile(configuration.getDeviceProfile())
                );
            } else {
                modelProvider.get().loadConfiguration(configuration, savedConfig, null);
            }
            this.hasChanges = modelProvider.get().hasChanges();
            this.metaData = savedConfig == null ? configuration.getMetaData() : savedConfig.getMetaData();
            this.readOnly = savedConfig == null ? configuration.isConnected() : savedConfig.isConnected();
            return true;
        }
        // No "data" extra: onCreate treats this as an error and returns to the scan screen.
        return false;
    }

    private void hideKeyboard() {
        ViewUtils.hideKeyboard(this);
    }

    private void updateSwitchState(final SwitchableEditor.SwitchMode oldState, final SwitchableEditor.SwitchMode newState) {
        // Posting through the binder lets every bound switchable editor move from the old to the
        // new mode.
        binder.post(ValueChangeEvent.createChange(this, "SwitchableValue.SwitchState", oldState, newState));
    }

    private void restoreScreenIndex(final Bundle savedInstanceState) {
        // -1 marks "nothing saved"; for example, after rotation on screen 3 the saved value 3 is
        // selected directly.
        final int screenIndex = savedInstanceState != null ? savedInstanceState.getInt("ch.evvarix.nfcapp.ui.activities.GenericConfigurationActivity.screenIndex", -1) : -1;
        if (screenIndex != -1) {
            modelProvider.get().selectScreenIndex(screenIndex);
        } else {
            final Bundle callerBundle = getIntent().getBundleExtra("ch.evvarix.nfcapp.ui.activities.TransmitActivity.callerBundle");
            final int optionalScreenIndex = callerBundle != null ? callerBundle.getInt("ch.evvarix.nfcapp.ui.activities.GenericConfigurationActivity.screenIndex", 0) : 0;
            // 0 is both the default and the first screen, so only a non-zero index from the
            // transmit caller bundle changes the selection.
            if (optionalScreenIndex != 0) {
                modelProvider.get().selectScreenIndex(optionalScreenIndex);
            }
        }
    }

    private void putScreenIndex(Intent intent) {
        final Bundle callerBundle = new Bundle();
        callerBundle.putInt("ch.evvarix.nfcapp.ui.activities.GenericConfigurationActivity.screenIndex", modelProvider.get().getScreenIndex());
        intent.putExtra("ch.evvarix.nfcapp.ui.activities.TransmitActivity.callerBundle", callerBundle);
    }

    private void shareConfiguration() {
        // The filter must be set before getSubject and export, which build the shared text from
        // it.
        shareHelper.setDeviceConfiguration(modelProvider.get().getFilter());

        final String subject = shareHelper.getSubject();
        final String contentString = shareHelper.export();

        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, contentString);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.menu_entry_send_configuration)));
    }

    private void setMenuItemVisible(final int menuResourceId, boolean visible) {
        // Callable only after the menu has been inflated.
        menu.findItem(menuResourceId).setVisible(visible);
    }

    private void switchToExpertMode() {
        // Returns early so repeated onResume calls do not refresh or reset the model.
        if (mode == Mode.EXPERT) {
            return;
        }

        mode = Mode.EXPERT;
        refreshUi();
        modelProvider.get().setExpertMode(true);
    }

    private void switchToNormalMode() {
        if (mode == Mode.NORMAL) {
            return;
        }

        mode = Mode.NORMAL;
        refreshUi();
        modelProvider.get().setExpertMode(false);
        // Leaving expert mode also ends any edit in progress.
        modelProvider.get().exitEditMode();
    }

    private boolean needsWrite() {
        // A write is offered only for pending changes on an editable model.
        return hasChanges && modelProvider.get().isEditable();
    }

    @Override
    public void onNewConnection(final DeviceConnectionHolder deviceConnectionHolder) {

    }

    @Override
    public void onTryingToReconnect(final DeviceConnectionHolder deviceConnectionHolder) {
        // With unsaved edits, a reconnect attempt moves the user to the transmit screen.
        if (hasChanges) {
            startWriteActivity();
        }
    }

    @Override
    public void onDidReconnect(DeviceConnectionHolder deviceConnectionHolder) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ConfigurationResultHandler.Companion.handleActivityResult(this, modelProvider.get(), requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection must happen before super.onCreate so the injected fields exist for the rest of
        // setup.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);
        writeButtonLayout = findViewById(R.id.write_button_layout);

        if (!loadConfiguration(savedInstanceState)) {
            log.errorMessage("No configuration in intent present! Close configuration and go to scan activity.");
            startActivity(ScanActivity.createScanIntent());
            finish();
        } else {
            showReadOnlyNotification();
            setupBinder();
            modelProvider.get().setExpertMode(preferences4.isExpertMode());
            restoreScreenIndex(savedInstanceState);

            // Snapshot compared in onResume against the current preferences.
            units = preferences4.getUnitsByCategory();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.configuration_actions_menu, menu);
        this.menu = menu;
        // The menu is now known, so the first full refresh can run.
        refreshUi();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // binder is null when loading failed and onCreate finished early.
        if (binder != null) {
            binder.clear();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == R.id.action_email) {
            shareConfiguration();
        } else if (configurableMenuHelper.isConfigurableMenuItem(item)) {
            // Shows the configuration that was loaded before any edits.
            configurableMenuHelper.showInitialConfiguration(this, modelProvider.get().getInitialConfiguration());
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        // Leaves the status as "write done" and drops the click listener so the listener does not
        // stay attached while the screen is paused.
        actionBarHandler.setStatus(new StatusInfo(SyncState.WRITE_DONE));
        actionBarHandler.setStatusClickListener(null);
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // do not create activity from existing instance state
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Map.difference compares every category-to-unit entry; any mismatch means unit labels
        // changed, so the binder and view are rebuilt instead of merely refreshed.
        if (!Maps.difference(units, preferences4.getUnitsByCategory()).areEqual()) {
            units = preferences4.getUnitsByCategory();
            binder.clear();
            modelProvider.get().resetView();
            setupBinder();
        } else {
            modelProvider.get().refresh();
        }

        if (preferences4.isExpertMode()) {
            switchToExpertMode();
        } else {
            switchToNormalMode();
        }

        // A null view enters edit mode without focusing anything and hides the keyboard.
        beginEdit(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys are the ones loadConfiguration and restoreScreenIndex read back.
        outState.putBundle("configuration", modelProvider.get().getConfiguration().toBundle());
        outState.putInt("ch.evvarix.nfcapp.ui.activities.GenericConfigurationActivity.screenIndex", modelProvider.get().getScreenIndex());
        super.onSaveInstanceState(outState);
    }

    public void onUndoButtonClicked(View view) {
        modelProvider.get().undoChanges();
        // Cleared directly because undo returns the model to its loaded state.
        this.hasChanges = false;
        refreshUi();
    }

    @SuppressWarnings("unused")
    @ValueChange(propertyName = "*")
    public void onValueChanged(ValueChangeEvent<?> event) {
        // The "*" property receives every change; only those from the UI model after
        // initialization affect the pending-change state.
        if (binder.isInitialized() && event.getSource() instanceof UiConfiguration) {
            this.hasChanges = modelProvider.get().hasChanges();
            refreshUi();
        }
    }

    public void onWriteChangesButtonClicked(View view) {
        startWriteActivity();
    }

    public void refreshUi() {

        if (menu == null) {
            return;
        }

        // Write button and email entry are opposites: with changes the button shows and email
        // hides.
        writeButtonLayout.setVisibility(needsWrite() ? View.VISIBLE : View.GONE);

        configurableMenuHelper.updateMenuItem(menu, modelProvider.get().getUiProfile());

        /* email menu is only offered without pending changes */
        setMenuItemVisible(R.id.action_email, !hasChanges);

        /* handle nfc status bar */
        if (hasChanges) {
            actionBarHandler.setStatus(new StatusInfo(SyncState.WRITE_REQUIRED));
            // Tapping the "write required" status is delegated to the model.
            actionBarHandler.setStatusClickListener(v -> modelProvider.get().onStatusClicked());
        } else {
            actionBarHandler.setStatus(new StatusInfo(SyncState.WRITE_DONE));
        }
        actionBarHandler.showStatus(this);
    }

    private void beginEdit(final View view) {
        if (readOnly) {
            modelProvider.get().showReadOnlyHint();
            return;
        }

        refreshUi();

        // Switches bound editors from display to edit mode before the optional focus handling
        // below.
        updateSwitchState(SwitchMode.DISPLAY, SwitchMode.EDIT);
        if (view != null) {
            // Focus the clicked view and start the soft input if it is an edit text
            if (view.requestFocus()) {
                inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }

            // If the clicked view is a spinner we simply start the drop down
            if (view instanceof Spinner) {
                view.performClick();
            }
        } else {
            hideKeyboard();
        }
    }

    public void editOnTap(View view) {
        // Public entry point that passes the tapped view to beginEdit so it gets focus.
        beginEdit(view);
    }

}
