/*
 * A settings row for choosing a connection: a radio button, a name field and a battery icon. bind
 * shows a ConverterInfo's name and battery level, and unbind shows the built-in NFC label. The
 * name can be edited only while the row is checked and its bound device reports connected.
 * updateEditState reapplies this after bind, unbind, setChecked and toggle. An edit is committed
 * by the IME Done action and reported to nameChangeListener only if it differs from the device's
 * name. Losing focus in any other way restores the text captured when focus was gained.
 */
package ch.evvarix.nfcapp.ui.parts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.KeyListener;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import ch.evvarix.nfcapp.devcom.impl.converter.ConverterInfo;
import ch.ergon.android.util.AppLog.TaggedLogger;
import ch.ergon.android.util.ui.StringUtils;
import ch.ergon.android.util.ui.ViewUtils;

import de.trox.flowcheck.R;

public class ConnectionSettingsItemView
        extends FrameLayout
        implements Checkable {
    private static final TaggedLogger log = new TaggedLogger(ConnectionSettingsItemView.class);

    /**
     * Called with the bound device and the new name after a Done action produces a name that
     * differs from the device's current one.
     */
    public interface NameChangeListener {
        public void onNameChanged(ConverterInfo device, String name);
    }

    private ConverterInfo device;
    private RadioButton radioButton;
    private EditText nameText;
    private ImageView batteryImage;
    private MovementMethod movementMethod;
    private KeyListener keyListener;
    private Drawable background;
    /**
     * By default the call goes to SettingsItemActions.notifyChange, whose body is empty. A rename
     * has an effect only when the three-argument constructor supplies a listener.
     */
    private NameChangeListener nameChangeListener = new NameChangeListener() {
        @Override
        public void onNameChanged(ConverterInfo device, String name) {
            SettingsItemActions.notifyChange(this, device, name);
        }
    };

    public ConnectionSettingsItemView(Context context) {
        super(context);
        init();
    }

    public ConnectionSettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Runs init through this(context) first, then replaces the default listener.
     */
    public ConnectionSettingsItemView(Context context, NameChangeListener nameChangeListener) {
        this(context);
        this.nameChangeListener = nameChangeListener;
    }

    /**
     * Inflates the layout into this view. It keeps the name field's original movement method, key
     * listener and background so that updateEditState can put them back after clearing them.
     */
    private void init() {
        inflate(getContext(), R.layout.connection_settings_item, this);

        radioButton = (RadioButton) findViewById(R.id.radio_button);
        nameText = (EditText) findViewById(R.id.name_text);
        movementMethod = nameText.getMovementMethod();
        keyListener = nameText.getKeyListener();
        background = nameText.getBackground();
        batteryImage = (ImageView) findViewById(R.id.battery_image_view);

        FocusEditListener focusEditListener = new FocusEditListener();
        nameText.setOnFocusChangeListener(focusEditListener);
        nameText.setOnEditorActionListener(focusEditListener);
    }

    /**
     * Clearing the key listener and movement method and turning off focusability makes the field
     * read-only. Removing the background hides the editing look.
     */
    private void updateEditState() {
        boolean isEditable = device != null && device.isConnected() && isChecked();
        nameText.setMovementMethod(isEditable ? movementMethod : null);
        nameText.setKeyListener(isEditable ? keyListener : null);
        nameText.setFocusable(isEditable);
        nameText.setFocusableInTouchMode(isEditable);
        nameText.setBackground(isEditable ? background : null);
    }

    /**
     * A level of 0 or less shows the power-off icon, 1 to 32 shows low, 33 to 65 shows half and 66
     * or more shows high. For example, 50 gives the half icon.
     */
    private void setBatteryLevel(int level) {
        if (level <= 0) {
            batteryImage.setImageResource(R.drawable.ic_power_off);
        } else if (level < 33) {
            batteryImage.setImageResource(R.drawable.battery_low);
        } else if (level < 66) {
            batteryImage.setImageResource(R.drawable.battery_half);
        } else {
            batteryImage.setImageResource(R.drawable.battery_high);
        }
    }

    /**
     * Releasing Back clears focus, which makes onFocusChange restore pendingText and hide the
     * keyboard. The event is still passed on, so Back keeps its normal handling.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            nameText.clearFocus();
        }
        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * device is read right away, so it must not be null; use unbind to show the row without a
     * device.
     */
    public void bind(ConverterInfo device) {
        this.device = device;

        nameText.setText(device.getName());
        setBatteryLevel(device.getBatteryLevel());
        batteryImage.setVisibility(VISIBLE);

        updateEditState();
    }

    /**
     * Shows the built-in NFC label and hides the battery icon. bind makes the icon visible
     * again.
     */
    public void unbind() {
        device = null;

        nameText.setText(R.string.connection_settings_built_in_nfc);
        batteryImage.setVisibility(INVISIBLE);

        updateEditState();
    }

    @Override
    public boolean isChecked() {
        return radioButton.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        radioButton.setChecked(checked);
        updateEditState();
    }

    @Override
    public void toggle() {
        radioButton.toggle();
        updateEditState();
    }

    /**
     * pendingText is the text shown when focus leaves. It is set to the current text when focus
     * arrives and to the committed text after Done, so leaving without Done reverts the edit.
     */
    private class FocusEditListener implements OnFocusChangeListener, TextView.OnEditorActionListener {
        String pendingText;

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // The text is passed through StringUtils.truncate with a limit of 24 before it is
                // compared and reported.
                String finalText = StringUtils.truncate(nameText.getText().toString(), 24);
                if (!finalText.equals(device.getName())) {
                    nameChangeListener.onNameChanged(device, finalText);
                }

                pendingText = finalText;
                nameText.clearFocus();
            }

            // Returning false leaves the event unconsumed, so the editor's default Done handling
            // still runs.
            return false;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                pendingText = nameText.getText().toString();
            } else {
                nameText.setText(pendingText);
                ViewUtils.hideKeyboard(v);
            }
        }
    }
}
