/*
 * Edits a value as text in an EditText. configure installs length and charset filters, the input
 * type, the focus listener and a Done action that clears focus. Gaining focus remembers the value
 * and sets EDITING. Losing focus either restores the remembered value when the text parses to
 * null, or posts a change event from it to the new value, then refreshes the state and schedules
 * the keyboard to hide.
 */
package ch.ergon.android.util.binding.editor;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import ch.ergon.android.util.binding.Binder;
import ch.ergon.android.util.binding.StatusEvent;
import ch.ergon.android.util.binding.ValueChangeEvent;
import ch.ergon.android.util.binding.annotation.InitBinding;
import ch.ergon.android.util.binding.annotation.ValueChange;
import ch.ergon.android.util.AppLog.TaggedLogger;
import ch.ergon.android.util.ui.InputFilters;
import ch.ergon.android.util.ui.MaxBytesInputFilter;
import ch.ergon.android.util.ui.ViewUtils;

import com.google.common.base.Charsets;

import java.nio.charset.Charset;

public class TextEditor<V> extends BaseEditor<V, String> implements InputEditor<V>, View.OnFocusChangeListener, TextWatcher
{
    private static final TaggedLogger log = new TaggedLogger(TextEditor.class);
    /**
     * Static, so every TextEditor shares it. If focus moves from editor A to editor B within 200
     * ms, A's focus loss sets the flag, B's focus gain clears it, and A's delayed task then leaves
     * the keyboard open for B.
     */
    private static boolean selectAllPending = false;
    /**
     * Done clears focus, which runs onFocusChange with hasFocus false and so commits the edit;
     * other actions are left to the default handling.
     */
    private static final TextView.OnEditorActionListener editorActionListener = (view, actionId, event) -> {
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            ViewUtils.clearFocus(view);
            return true;
        }
        else
        {
            return false;
        }
    };

    @Nullable
    private Binder binding;

    /**
     * Value at the moment focus was gained; it serves as the old value of the change event and as
     * the value restored when the text cannot be parsed.
     */
    @Nullable
    private V focusValue;

    protected TextEditor(final EditText editText)
    {
        super(editText);
    }

    private void notifyBinding(@Nullable final ValueChangeEvent<V> event)
    {
        if (event != null && binding != null)
        {
            binding.post(event);
        }
    }

    private void hideKeyboardDelayed(final View view)
    {
        // Runs on the main thread after 200 ms and hides the keyboard only if the view is still
        // attached and no editor has gained focus since.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (view.isAttachedToWindow() && selectAllPending)
            {
                selectAllPending = false;
                ViewUtils.hideKeyboard(view);
            }
        }, 200L);
    }

    /**
     * Appends a new InputFilter to the existing InputFilters configured on the underlying text field
     *
     * @param charset the charset the new InputFilter restricts the input to
     * @return a new array of InputFilter, containing all InputFilters previously configured on the underlying text field, and a new InputFilter
     */
    private InputFilter[] appendFilter(final Charset charset)
    {

        InputFilter filter = InputFilters.forCharset(charset);
        InputFilter[] inputFilters = getEditText().getFilters();

        // Builds an array one slot larger, copies the existing filters and puts the charset filter
        // last; for example, [LengthFilter] becomes [LengthFilter, charset filter].
        InputFilter[] filters = new InputFilter[inputFilters.length + 1];

        System.arraycopy(inputFilters, 0, filters, 0, inputFilters.length);
        filters[filters.length - 1] = filter;

        return filters;
    }

    @Override
    protected void writeToView(final String newValue)
    {
        // Every write refreshes the state. When initializeValue shows the first value, the
        // baseline is already set, so the editor becomes INITIALIZED.
        getEditText().setText(newValue);
        refreshState();
    }

    @Override
    public void afterTextChanged(final Editable editable)
    {
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
    {
    }

    @Override
    public boolean isInitialized()
    {
        return getEditState() != EditState.UNINITIALIZED;
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus)
    {
        if (hasFocus)
        {
            selectAllPending = false;
            focusValue = getValue();
            setEditState(EditState.EDITING);
        }
        else
        {
            final V oldValue = focusValue;
            final V newValue = getValue();
            // A text that parses to null is not posted; the value from focus time is shown again
            // instead.
            if (newValue == null)
            {
                showValue(focusValue);
            }
            else
            {
                // notifyBinding silently drops the event when createChange gives null or no binder
                // has been set.
                notifyBinding(ValueChangeEvent.createChange(this, getBoundName(), oldValue, newValue));
            }
            refreshState();
            // Moves the cursor back to the start after the edit ends.
            getEditText().setSelection(0);
            selectAllPending = true;
            hideKeyboardDelayed(v);
        }
    }

    /**
     * Keeps the binding to which value changes of this editor are posted.
     *
     * @param binding The binding
     */
    @InitBinding
    @Override
    public void onInitBinding(final Binder binding)
    {
        this.binding = binding;
        log.debug("[%s] binding initialized", getBoundName());
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
    {
    }

    /**
     * Configures this editor, that is sets the input filters, input type and OnEditorActionListener.
     *
     * @param inputType the input type of the text field
     * @param length the maximum input length
     * @param charset the charset of the input
     */
    void configure(final int inputType, final int length, final Charset charset)
    {
        final EditText editText = getEditText();
        editText.setSelectAllOnFocus(true);
        editText.setOnFocusChangeListener(this);
        editText.addTextChangedListener(this);
        editText.setInputType(inputType);

        // The charset is compared by identity with Charsets.UTF_8. For UTF-8, length limits
        // encoded bytes; for any other charset it limits characters.
        if (Charsets.UTF_8 == charset)
        {
            // setFilters replaces every filter the EditText had before, including any from its
            // layout.
            editText.setFilters(new InputFilter[] { new MaxBytesInputFilter(length) });
        }
        else
        {
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
        }

        // The charset filter is appended after the length filter chosen above.
        editText.setFilters(appendFilter(charset));

        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setOnEditorActionListener(editorActionListener);
    }

    @ValueChange(propertyName = "?")
    @Override
    public void validated(final StatusEvent event)
    {
        setValidation(event.getStatus(), event.getText());
    }

    protected EditText getEditText()
    {
        return (EditText) getView();
    }

    @Override
    protected String readFromView()
    {
        return getEditText().getText().toString();
    }

}
